package ownership

/**
 * Marks the builder that may change a persistent node in place: a node whose owner is this builder's
 * owner is changed where it stands, any other is copied first. Only its identity counts.
 */
class MutationOwner
