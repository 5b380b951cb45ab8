package serializer

import reflection.KClassRef

/**
 * Registrar that ignores every serializer registration it receives.
 */
class SerializerRegistrar : SerializerBase() {

    /**
     * Both arguments are ignored, so any registration leaves no state behind.
     */
    override fun registerSerializers(kClass: KClassRef, typeArgumentsSerializers: List<*>) {
    }
}
