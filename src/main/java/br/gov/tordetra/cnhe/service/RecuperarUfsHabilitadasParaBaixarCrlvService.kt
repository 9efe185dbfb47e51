package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.b_2
import e.q.e_2
import e.q.h

interface RecuperarUfsHabilitadasParaBaixarCrlvService {
    /**
     * There is no path parameter and every argument has a default, so a bare call sends all four
     * headers. A new PreferencesStore is built for the token on each such call.
     */
    @e_2("crlv/ufs")
    fun recuperarUfsHabilitadasParaBaixarCrlv(@h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                                               @h("X-ALIAS") alias: String = getDeviceName(),
                                               @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                                               @h("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.getInstance()
    ).token
    ): b_2<DefaultResponse>
}
