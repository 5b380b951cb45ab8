package serializer

import reflection.KClassRef

/**
 * Collects the serializers registered for classes.
 */
abstract class SerializerBase {
    abstract fun registerSerializers(kClass: KClassRef, typeArgumentsSerializers: List<*>)
}
