/*
 * Base for versions that always report themselves as stable.
 */
package versions

abstract class StableVersion : Version() {
    override val isStable: Boolean
        get() = true
}
