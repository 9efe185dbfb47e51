package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.deviceName
import br.gov.tordetra.cnhe.util.version
import com.google.firebase.iid.FirebaseInstanceId
import e.b_2
import e.q.h
import e.q.l
import e.q.p

interface Sair {

    /**
     * Header defaults are evaluated on each call, so the device id, alias, version and token are
     * read at request time. Callers normally pass only ni.
     */
    @l("usuario/{ni}/logout/")
    fun sair(
        @p(value = "ni") ni: String,
        @h(value = "X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @h(value = "X-ALIAS") alias: String = deviceName,
        @h(value = "X-VERSIONNUMBER") versionNumber: String = version,
        @h(value = "Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).token)
    : b_2<DefaultResponse>

}
