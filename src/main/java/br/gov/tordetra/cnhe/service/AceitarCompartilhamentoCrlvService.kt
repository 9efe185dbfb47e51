package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.b_2
import e.q.e_2
import e.q.h
import e.q.p

interface AceitarCompartilhamentoCrlvService {
    /**
     * Every header defaults to a value read anew on each call, the token from PreferencesStore
     * included, so callers usually pass only the id.
     */
    @e_2("crlv/compartilhamento/{id}/aceitar")
    fun aceitarCompartilhamentoCrlv(
        @p("id") id : String,
        @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @h("X-ALIAS") alias : String = br.gov.tordetra.cnhe.util.getDeviceName(),
        @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @h("Authorization") bearerToken : String = PreferencesStore(CarteiraDigitalApplication.getInstance()).getToken()
    ): b_2<Crlv>
}
