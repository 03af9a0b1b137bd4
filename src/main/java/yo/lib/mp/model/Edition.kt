/*
 * Lists the editions the model can report.
 */
package yo.lib.mp.model

enum class Edition {
    FREE,
    UNLIMITED
}
