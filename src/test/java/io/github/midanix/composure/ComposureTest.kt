/*
 * Drives composables through a sequence of debounce values with Molecule and checks that
 * rememberFormState reuses its result while the debounce is unchanged.
 */
package io.github.midanix.composure

import androidx.compose.runtime.*
import app.cash.molecule.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test

class ComposureTest {
    // One composition per asyncDebounceMs, then the composition ends.
    private fun <T> compose(vararg debounces: Long, body: @Composable (Long) -> T): List<T> = runBlocking {
        // neverEqualPolicy makes writing 300 after 300 still recompose, giving one emission per
        // value.
        val debounce = mutableStateOf(debounces[0], neverEqualPolicy())
        var i = 0
        // take ends the composition after debounces.size emissions.
        moleculeFlow(RecompositionMode.Immediate) { body(debounce.value) }
            .take(debounces.size).onEach { if (++i < debounces.size) debounce.value = debounces[i] }.toList()
    }

    @Test
    fun factoryFormIsKeptUntilDebounceChanges() {
        var built = 0
        val forms = compose(300, 300, 500) { ms -> rememberFormState(ms) { scope -> built++; scope } }
        assertSame(forms[0], forms[1])
        // The sequence 300, 300, 500 builds once for 300 and once for 500.
        assertEquals(2, built)
        assertEquals(500, forms[2].asyncDebounceMs)
        // The composition has ended, so the last form's scope is inactive.
        assertFalse(forms[2].coroutineScope.isActive)
    }

    @Test
    fun blockScopeIsKept() {
        var runs = 0
        val scopes = compose(300, 300) { ms -> rememberFormState(ms) { runs++ } }
        assertSame(scopes[0], scopes[1])
        assertEquals(1, runs)
    }
}
