/*
 * A delegated property that holds one value and lets subclasses veto a write in beforeChange and
 * react to it in afterChange. A vetoed write keeps the old value and skips afterChange.
 */
package observable

import com.inmobi.media.wz
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class ObservableProperty(initialValue: wz?) : ReadWriteProperty<Any?, Any?> {

    private var value: Any? = initialValue

    abstract fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?)

    open fun beforeChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) = true

    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Any?) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // The field is updated before afterChange runs, so reads during afterChange already see
        // the new value.
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun toString(): String = "ObservableProperty(value=$value)"

}
