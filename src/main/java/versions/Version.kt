package versions

/**
 * An app version that milestones are recorded for.
 */
class Version
