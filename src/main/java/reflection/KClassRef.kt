package reflection

/**
 * A reference to a class that serializers are registered for.
 */
class KClassRef
