package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.b_2
import e.q.a_2
import e.q.h
import e.q.l

interface CadastrarNoPortalService {
    /**
     * No Authorization value is sent. Fixed User-Agent and Content-Type strings go with every
     * call, and request comes last, so it can be passed positionally.
     */
    @l("usuario/portal")
    fun cadastrarNoPortal(
        @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @h("X-ALIAS") alias : String = br.gov.tordetra.cnhe.util.getDeviceName(),
        @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @h("User-Agent") userAgent : String = "okhttp/wscnhdc",
        @h("Content-Type") contentType : String = "application/json; charset=UTF-8",
        @a_2 request: CadastrarNoPortal
    ): b_2<Cadastro>
}
