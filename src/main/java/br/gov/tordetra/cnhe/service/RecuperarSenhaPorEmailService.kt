package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.b_2
import e.q.e_2
import e.q.h
import e.q.p

interface RecuperarSenhaPorEmailService {
    /**
     * Header defaults are evaluated on every call that omits them, so the instance id, device name
     * and version are read again each time.
     */
    @e_2("usuario/senha/{email}")
    fun recuperarSenhaPorEmail(@p("email") email: String,
                               @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                               @h("X-ALIAS") alias: String = getDeviceName(),
                               @h("X-VERSIONNUMBER") versionNumber: String = getVersion()): b_2<DefaultResponse>
}
