package app.components

/**
 * Model class for the button item view.
 */
abstract class ButtonItemModel : ButtonItemModelBase()
