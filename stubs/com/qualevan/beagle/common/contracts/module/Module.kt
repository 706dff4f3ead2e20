// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) module contract:
// one entry of the debug menu.
package com.qualevan.beagle.common.contracts.module

interface Module<M : Module<M>> {
    val id: String
}
