package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import e.b_2
import e.q.a_2
import e.q.h
import e.q.m
import e.q.p

interface AtualizarAliasCompartilhamentoService {
    /**
     * Header defaults are read on each call. Because the request parameter comes after them,
     * callers must pass it by name (request = ...) to keep those defaults.
     */
    @m("crlv/compartilhamento/{id}")
    fun atualizarAliasCompartilhamento(
        @p("id") id : String,
        @h("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @h("X-ALIAS") alias : String = br.gov.tordetra.cnhe.util.getDeviceName(),
        @h("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @h("Authorization") bearerToken : String = PreferencesStore(CarteiraDigitalApplication.getInstance()).getToken(),
        @a_2 request : AtualizarCompartilhamentoRequest
    ): b_2<DefaultResponse>
}
