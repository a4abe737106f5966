/*
 * Remembers a FormScope, plus what a factory or builder block makes from it, across
 * recompositions, keyed on the debounce delay. Changing the delay creates a new scope and form.
 * Otherwise the same objects come back, and their scope is repointed at the caller's coroutine
 * scope.
 */
package io.github.midanix.composure

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

@Composable
fun <F> rememberFormState(
    asyncDebounceMs: Long = 300,
    factory: (FormScope) -> F
): F {
    val coroutineScope = rememberCoroutineScope()
    // The pair shares one remember key, so the scope and the factory's form are always replaced
    // together.
    val holder = remember(asyncDebounceMs) {
        val scope = FormScope(coroutineScope, asyncDebounceMs)
        scope to factory(scope)
    }
    // Rebind after every successful composition so the form uses the current scope
    SideEffect {
        holder.first.bindCoroutineScope(coroutineScope)
    }
    return holder.second
}

@Composable
fun rememberFormState(
    asyncDebounceMs: Long = 300,
    block: FormScope.() -> Unit
): FormScope {
    val coroutineScope = rememberCoroutineScope()
    val scope = remember(asyncDebounceMs) {
        // The builder block runs only when a new scope is created, not on every recomposition.
        FormScope(coroutineScope, asyncDebounceMs).also { it.block() }
    }
    // Rebind after every successful composition so the form uses the current scope
    SideEffect {
        scope.bindCoroutineScope(coroutineScope)
    }
    return scope
}

class FormScope(coroutineScope: CoroutineScope, val asyncDebounceMs: Long) {
    /**
     * This is mutable so bindCoroutineScope can swap it, but only FormScope itself can write it.
     */
    var coroutineScope = coroutineScope
        private set

    fun bindCoroutineScope(coroutineScope: CoroutineScope) {
        this.coroutineScope = coroutineScope
    }
}
