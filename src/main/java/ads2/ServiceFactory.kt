package ads2

import forms.AdFormFactory
import loader.DeferredLoader

// Builds one of the controller's lazily created services, selected by id.
class ServiceFactory(val adManager: AdController, val id: Int) : () -> Any? {

    override fun invoke(): Any? {
        // Any id other than 0 or 1 falls through to the system service holder.
        return when (id) {
            0 -> DeferredLoader(CacheSnapshotProvider, adManager.environment.scope(), adManager.environment.dispatchers)
            1 -> AdFormFactory(adManager.context, adManager.settings.value)
            else -> SystemServiceHolder(adManager.service("system"))
        }
    }
}
