/*
 * Shows the user's stored driver's licence (CNH) and vehicle documents (CRLV) as one list, and
 * sends each tap to download, sharing, display or cleanup. Server results enter through
 * atualizarDocumentos, which updates PreferencesStore and the encrypted wallet files.
 * atualizarLista then calls montarItens to rebuild itens from those preferences and binds a fresh
 * LastAdapter. Downloaded documents are parked in cnhDigital or crlv and saved to the wallet when
 * onActivityResult gets request code 3 or 4. Dialog listeners hold the activity weakly. onResume
 * requires a PIN first, then redraws the list and syncs again once the last sync is older than
 * AppConfig's duration.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.gov.tordetra.cnhe.BR
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.binding.AbstractCnhDigitalBinding
import br.gov.tordetra.cnhe.binding.AbstractCrlvDigitalBinding
import br.gov.tordetra.cnhe.binding.MeusDocumentosItemCrlvProprietarioBinding
import br.gov.tordetra.cnhe.binding.MeusDocumentosItemCrlvTerceiroBinding
import br.gov.tordetra.cnhe.entities.CNHDigital
import br.gov.tordetra.cnhe.entities.CRLVCompartilhamento
import br.gov.tordetra.cnhe.entities.CRLVDigital
import br.gov.tordetra.cnhe.entities.CRLVItemProprietario
import br.gov.tordetra.cnhe.entities.CRLVItemTerceiro
import br.gov.tordetra.cnhe.extensions.aceitarCompartilhamentoCrlv
import br.gov.tordetra.cnhe.extensions.consultarVeiculos
import br.gov.tordetra.cnhe.extensions.obterCnhDigital
import br.gov.tordetra.cnhe.extensions.obterCrlvDigital
import br.gov.tordetra.cnhe.extensions.obterListaDocumentos
import br.gov.tordetra.cnhe.extensions.rejeitarCompartilhamentoCrlv
import br.gov.tordetra.cnhe.extensions.toDate
import br.gov.tordetra.cnhe.extensions.verificarUfsHabilitadasParaCrlv
import br.gov.tordetra.cnhe.service.CnhDigital
import br.gov.tordetra.cnhe.service.Crlv
import br.gov.tordetra.cnhe.service.Documentos
import br.gov.tordetra.cnhe.service.ListaCrlvItem
import br.gov.tordetra.cnhe.service.ListaCrlvTerceirosItem
import br.gov.tordetra.cnhe.service.RestricoesIndicadores
import br.gov.tordetra.cnhe.service.ResumoCnh
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.TipoBiometria
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.util.AppConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.decodeRotatedBitmap
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.util.showWarningDialog
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletDocumentAlreadyExistsException
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException
import com.github.nitrico.lastadapter.AbsType
import com.github.nitrico.lastadapter.LastAdapter
import com.github.nitrico.lastadapter.Type
import com.github.nitrico.lastadapter.TypeHandler
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import de.hdodenhof.circleimageview.CircleImageView
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Also acts as the drawer's item listener, so navigation clicks arrive in
 * onNavigationItemSelected.
 */
class MeusDocumentosActivity : PinProtectedBaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pending CNH that onActivityResult encrypts into the wallet for request code 3;
     * baixarDocumentosCnh sets it back to null only on success.
     */
    private var cnhDigital: CnhDigital? = null
    /**
     * Pending CRLV that onActivityResult passes to tratarRetornoCrlv for request code 4; it is not
     * cleared here after use.
     */
    private var crlv: Crlv? = null
    /**
     * The toolbar refresh item, kept so sync calls can receive it and esconderProgresso can reset
     * it; it stays null until onCreateOptionsMenu runs, so the first sync from onResume may get
     * null.
     */
    private var atualizarItem: MenuItem? = null

    /**
     * Rows in display order: at most one CNHDigital, then a CRLVItemProprietario header with the
     * own CRLVs, then a CRLVItemTerceiro header with the shared ones. montarItens clears and
     * refills this same instance, which is what the adapter is built on.
     */
    private val itens = ArrayList<Any>()

    /**
     * Group header rows; they have no click handler.
     */
    private val crlvProprietarioType =
        Type<MeusDocumentosItemCrlvProprietarioBinding>(R.layout.meus_documentos_item_crlv_proprietario)
    private val crlvTerceiroType =
        Type<MeusDocumentosItemCrlvTerceiroBinding>(R.layout.meus_documentos_item_crlv_terceiro)

    /**
     * A CNH row tap is resolved in order: removed, then not yet downloaded, then showable, else
     * blocked. With no bound cnhDigital, removida and baixada both compare false, exibeCnh is
     * false, and the tap shows the default blocked message.
     */
    private val cnhType =
        Type<AbstractCnhDigitalBinding>(R.layout.meus_documentos_item_cnh).apply {
            onClick {
                val exibeCnh = it.binding.cnhDigital?.exibeCnh ?: false

                // A null or empty textoTarja falls back to the fixed message, so the warning never
                // shows blank text.
                val mensagemTarja = if (TextUtils.isEmpty(it.binding.cnhDigital?.textoTarja)) {
                    "Não é possível exibir sua CNH"
                } else {
                    it.binding.cnhDigital?.textoTarja!!
                }

                // tratarCnhRemovida clears the removed flag and rebuilds itens without the CNH
                // row. The adapter is then told that the tapped position is gone, because the list
                // is not rebound here.
                if (it.binding.cnhDigital?.removida == true) {
                    tratarCnhRemovida()
                    findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView).adapter?.notifyItemRemoved(it.adapterPosition)
                    logInfo("it.adapterPosition: ${it.adapterPosition}")
                } else {
                    // Only an explicit false triggers a download; a null baixada falls through to
                    // the display branch.
                    if (it.binding.cnhDigital?.baixada == false) {
                        this@MeusDocumentosActivity.obterCnhDigital()
                    } else {
                        if (exibeCnh) {
                            // The new-CNH flag is set by atualizarResumoCnh when the server's form
                            // number differs from the stored one.
                            if (PreferencesStore(this@MeusDocumentosActivity).isNovaCnhDisponivel()) {
                                // Positive downloads the new CNH; negative opens the copy already
                                // stored (CnhDownloadListener).
                                showWarningDialog(
                                    "Uma nova CNH Digital está disponível. Deseja obtê-la?",
                                    CnhDownloadListener(WeakReference(this@MeusDocumentosActivity)),
                                    supportFragmentManager,
                                    "Obter nova CNH Digital",
                                    "Exibir CNH Digital antiga"
                                )
                            } else {
                                abrirCnhPrincipal()
                            }
                        } else {
                            showWarningDialog(mensagemTarja, null, supportFragmentManager)
                        }
                    }
                }
            }
        }

    /**
     * A CRLV row tap is resolved in order: removed entry, then not downloaded (shared or own),
     * then an update available, and otherwise the stored document is opened.
     */
    private val crlvType =
        Type<AbstractCrlvDigitalBinding>(R.layout.meus_documentos_item_crlv).apply {
            onClick {
                val digital = it.binding.crlvDigital
                // removerCrlv drops the stored entry and rebuilds itens; the row goes, and with it
                // the header above it when it was the only one of its group.
                if (digital != null && digital.removido) {
                    val antes = itens.size
                    removerCrlv(digital.numero)
                    // Example: with a CNH at 0, the own header at 1 and a single own CRLV tapped
                    // at 2, the rebuild drops two rows, so removidos is 2 and the range starts at
                    // 2 - 2 + 1 = 1, which covers header and row.
                    val removidos = antes - itens.size
                    findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView).adapter?.notifyItemRangeRemoved(it.adapterPosition - removidos + 1, removidos)
                } else {
                    if (digital != null && !digital.baixado) {
                        // Nulls become empty strings so that the emptiness check below sends them
                        // to the refresh-list warning.
                        val renavam = digital.renavam ?: ""
                        val numeroSeguranca = digital.codigoSegurancaCrv ?: ""
                        // A shared entry with situacao 2 is accepted directly; any other situacao
                        // asks first with the accept/reject/cancel dialog.
                        if (digital.compartilhado && digital.idCompartilhamento != null) {
                            if (digital.situacao != null && digital.situacao == 2) {
                                this@MeusDocumentosActivity.aceitarCompartilhamentoCrlv(
                                    digital.idCompartilhamento!!
                                )
                            } else {
                                // The position is handed to the listener so that rejection can
                                // refer to this row.
                                showWarningDialog(
                                    "O CRLV Digital foi compartilhado com você. " +
                                            "Caso aceite o compartilhamento, o documento ficará disponível " +
                                            "no seu dispositivo. Em sendo recusado, o proprietário do veículo " +
                                            "deverá compartilhar o documento novamente.",
                                    CompartilhamentoListener(
                                        WeakReference(this@MeusDocumentosActivity),
                                        digital.idCompartilhamento!!,
                                        it.adapterPosition
                                    ),
                                    supportFragmentManager,
                                    "Aceitar e baixar",
                                    "Rejeitar",
                                    "Cancelar"
                                )
                            }
                        } else if (renavam.isEmpty() || numeroSeguranca.isEmpty()) {
                            // Without renavam or security code an own CRLV cannot be requested, so
                            // the user is asked to refresh the list, which fills these from the
                            // server.
                            showWarningDialog(
                                "Por favor, atualize a lista de documentos tocando no item da seta na barra superior e tente novamente.",
                                null,
                                supportFragmentManager
                            )
                        } else {
                            // Own CRLVs are fetched with renavam plus the CRV security code.
                            this@MeusDocumentosActivity.obterCrlvDigital(
                                renavam,
                                numeroSeguranca
                            )
                        }
                    } else if (digital != null && digital.atualizavel) {
                        // atualizavel is set during sync when the server's sequence differs from
                        // that of a downloaded copy. An own update needs renavam, security code
                        // and numero; a shared one needs only idCompartilhamento. Missing keys
                        // lead to the refresh warning instead.
                        if (!digital.compartilhado && (digital.renavam.isNullOrEmpty() || digital.codigoSegurancaCrv.isNullOrEmpty() || digital.numero.isNullOrEmpty())) {
                            showWarningDialog(
                                "Por favor, atualize a lista de documentos tocando no item da seta na barra superior e tente novamente.",
                                null,
                                supportFragmentManager
                            )
                        } else if (digital.compartilhado && digital.idCompartilhamento.isNullOrEmpty()) {
                            showWarningDialog(
                                "Por favor, atualize a lista de documentos tocando no item da seta na barra superior e tente novamente.",
                                null,
                                supportFragmentManager
                            )
                        } else {

                            // Positive fetches the new version (by sharing id or by renavam/code);
                            // negative opens the old copy.
                            showWarningDialog(
                                "Um novo CRLV está disponível para esse veículo. Deseja obtê-lo?",
                                NovoCrlvListener(
                                    WeakReference(this@MeusDocumentosActivity),
                                    digital.renavam,
                                    digital.codigoSegurancaCrv,
                                    digital.numero,
                                    digital.compartilhado,
                                    digital.idCompartilhamento
                                ),
                                supportFragmentManager,
                                "Obter novo CRLV Digital",
                                "Exibir CRLV Digital antigo",
                                "Cancelar"
                            )
                        }
                    } else {
                        // Downloaded and current entries open the viewer; the number and sharing
                        // data travel as intent extras.
                        abrirCrlvPrincipal(digital?.numero, digital?.compartilhado, digital?.idCompartilhamento)
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below.
        setContentView(R.layout.meus_documentos_activity)

        configurarToolbar()
        atualizarCabecalho()
        configurarNovoDocumento()
        configurarDrawer()

        val progress = findViewById<ProgressBar>(ViewIds.progress)
        // Tints the indeterminate spinner with the accent colour.
        progress.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.colorAccent),
            PorterDuff.Mode.SRC_IN
        )

        // Runs once per creation, after the views are in place.
        verificarUfsHabilitadasParaCrlv()
    }

    private fun configurarNovoDocumento() {
        // Opens the add-document screen with request code 2 and tells it whether a CNH is already
        // stored; onActivityResult handles the choice.
        findViewById<FloatingActionButton>(ViewIds.novoDocumentoFAB).setOnClickListener {
            val intent = Intent(this, InserirDocumentoActivity::class.java).apply {
                putExtra("HAS_CNH_ADICIONADA_EXTRA", this@MeusDocumentosActivity.temCnh())
            }
            startActivityForResult(intent, 2)
        }

        // Disables row animations, so change notifications from the click handlers apply
        // instantly.
        findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView).itemAnimator = null
    }

    private fun configurarDrawer() {
        // The toggle links drawer and toolbar; syncState aligns the hamburger icon with the
        // drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(ViewIds.drawerLayout),
            findViewById<Toolbar>(ViewIds.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(ViewIds.drawerLayout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(ViewIds.navigationView).setNavigationItemSelectedListener(this)
        // Clearing the tint keeps the icons' own colours; configurarMenu then paints them white
        // one by one.
        findViewById<NavigationView>(ViewIds.navigationView).itemIconTintList = null
        configurarMenu(findViewById<NavigationView>(ViewIds.navigationView).menu)
    }

    private fun configurarToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.title = "CDT"
    }

    /**
     * Copies the form number from the decrypted CNH into preferences once, when none is stored.
     * That value is the baseline atualizarResumoCnh compares against to flag a new CNH.
     */
    private fun preencherNumeroFormulario() {

        val preference = PreferencesStore(this)

        val pinDescriptografia = preference.getPin() ?: ""

        // temCnh decrypts the CNH too, so this path decrypts twice, and temCnh also saves the
        // driver's name.
        if (preference.getNumeroFormularioCnh().isEmpty() && temCnh() && pinDescriptografia.isNotEmpty()) {
            val cnhDigital = decryptCnhDigital(pinDescriptografia)

            preference.setNumeroFormularioCnh(cnhDigital.dadosCnh.numeroFormularioCnh ?: "")
        }
    }

    /**
     * Rebuilds itens from preferences and wallet state only; it does not touch the adapter, so
     * callers must rebind or notify.
     */
    private fun montarItens() {
        itens.clear()

        val pref = PreferencesStore(this)
        val cnhAdicionada = temCnh()

        // The CNH row appears when a CNH is stored, when one can be downloaded, or when it was
        // removed and is waiting for the user to clear it.
        if (cnhAdicionada || pref.isCnhDisponivelDownload() || pref.isCnhRemovida()) {
            // Label precedence: removed text first, then the new-CNH text, then the stored tarja
            // situation, then the default. Example: not removed, empty tarja, new CNH available
            // gives "Nova CNH Digital disponível".
            val textoDesativada = if (pref.isCnhRemovida()) {
                "Toque para remover sua CNH Digital"
            } else {
                val nome = pref.getSituacaoTarjaCnh()

                var nomeApresentado = if (nome.isNullOrEmpty()) {
                    "Carteira de motorista"
                } else {
                    pref.getSituacaoTarjaCnh()
                }

                if (pref.isNovaCnhDisponivel()) {
                    nomeApresentado = "Nova CNH Digital disponível"
                }
                nomeApresentado
            }

            val nomeCondutor = pref.getNomeCondutor()
            val cpf = pref.getNi()

            // Only an exact "S" allows the CNH to be shown.
            val exibeCnh = pref.getExibeCarteiraPreferences() == "S"

            val cnhRemovida = pref.isCnhRemovida()
            val dados = CNHDigital(cpf, nomeCondutor, exibeCnh, textoDesativada, cnhAdicionada, cnhRemovida)
            itens.add(dados)
        }
        // Back-filling needs a stored PIN, because the !! on getPin throws otherwise. The list is
        // saved back even when nothing changed.
        val crlvs = pref.getCrlvObjects().toMutableList()

        crlvs.forEach { crlv ->
            if (hasCrlvWalletFile(crlv.numero) && crlv.sequencial.isNullOrEmpty()) {
                // preenche o sequencial dos CRLVs da wallet que ainda não o possuem
                val pinCriptografia = pref.getPin()!!
                val crlvWallet =
                    decryptCrlvDocument(pinCriptografia, crlv.numero)
                crlv.sequencial = crlvWallet.dadosCrlv.numeroSequencialCrlv.orEmpty()
            }
        }

        pref.setCrlvObjects(ArrayList(crlvs))

        if (crlvs.isNotEmpty()) {

            // próprios antes de compartilhados, baixados antes de não baixados, depois por placa
            val crlvsOrdenados = crlvs.sortedWith(
                compareBy<CRLVDigital> { it.compartilhado }
                    .thenBy { !it.baixado }
                    .thenBy { it.placa }
            )

            // Own entries sort first because false orders before true. Example: own ABC not
            // downloaded, own XYZ downloaded, shared DEF gives [header, XYZ, ABC, header, DEF].
            crlvsOrdenados
                .filter { !it.compartilhado }
                .let {
                    if (it.isNotEmpty()) {
                        itens.add(CRLVItemProprietario())
                        itens.addAll(it)
                    }
                }

            crlvsOrdenados
                .filter { it.compartilhado }
                .let {
                    if (it.isNotEmpty()) {
                        itens.add(CRLVItemTerceiro())
                        itens.addAll(it)
                    }
                }
        }
    }

    /**
     * Called from both onCreate and onResume, so the header always reflects current preferences.
     */
    private fun atualizarCabecalho() {
        val header = findViewById<NavigationView>(ViewIds.navigationView).getHeaderView(0)

        // Indexing [0] requires a non-empty user name.
        header.findViewById<AppCompatTextView>(R.id.avatarTextView).text =
            PreferencesStore(this).getNomeUsuario()[0].toUpperCase().toString()

        header.findViewById<AppCompatTextView>(R.id.nomeUsuarioTextView).text =
            PreferencesStore(this).getNomeUsuario()
        header.findViewById<AppCompatTextView>(R.id.cpfUsuarioTextView).text =
            formatCpf(PreferencesStore(this).getNi())

        carregarFotoUsuario(header)

        // Logout is only reached through the confirmation dialog's positive button
        // (SairContaListener).
        header.findViewById<LinearLayout>(R.id.sairLinearLayout)
            .setOnClickListener {
                showWarningDialog(
                    "Ao sair da conta, será necessário adicionar seus documentos novamente para visualizá-los na Carteira Digital de Trânsito.\nDeseja sair mesmo assim?",
                    SairContaListener(WeakReference(this@MeusDocumentosActivity)),
                    supportFragmentManager,
                    "Sair da conta",
                    "Continuar conectado"
                )
            }
    }

    /**
     * Removes the first stored CRLV whose numero matches, rebuilds itens, and drops that numero's
     * last-update date. The adapter is not notified here; the caller does that.
     */
    fun removerCrlv(numero: String) {
        val pref = PreferencesStore(this)
        val crlvs = pref.getCrlvObjects()

        crlvs.remove(crlvs.firstOrNull { it.numero == numero })
        pref.setCrlvObjects(crlvs)
        montarItens()
        val mapaDatas = pref.getDataUltimaAtualizacaoCrlv()
        mapaDatas.remove(numero)
        pref.setDataUltimaAtualizacaoCrlv(mapaDatas)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request codes: 3 saves the pending CNH, 4 saves the pending CRLV, 1 fetches the CNH, 2
        // is the add-document screen.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val pin = PreferencesStore(this).getPin() ?: ""
            cnhDigital?.let { baixarDocumentosCnh(it, pin) }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            val pin = PreferencesStore(this).getPin() ?: ""
            crlv?.let { tratarRetornoCrlv(it, pin) }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            this.obterCnhDigital()
        } else if (!(resultCode == Activity.RESULT_CANCELED &&
                    (requestCode == 3 ||
                            requestCode == 4))
        ) {
            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                // A missing extra yields 0, which matches neither branch. Example: extra 2 runs
                // the vehicle query.
                val inserirDocumentoTipo: Int? = data?.getIntExtra("ADD_DOC_EXTRA", 0)

                if (inserirDocumentoTipo == 1) {
                    this.obterCnhDigital()
                } else if (inserirDocumentoTipo == 2) {
                    this@MeusDocumentosActivity.consultarVeiculos()
                }
            }
        }
    }

    override fun onBackPressed() =
        if (findViewById<DrawerLayout>(ViewIds.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.meus_documentos_menu, menu)
        atualizarItem = menu?.findItem(R.id.atualizar)
        return true
    }

    /**
     * Refresh needs a network connection; without one only a snackbar is shown. The item is passed
     * on, and the result always falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.atualizar -> {
                if (!isNetworkAvailable()) {
                    Snackbar.make(
                        findViewById<CoordinatorLayout>(ViewIds.coordinator),
                        "Você está sem conexão ativa, ligue o Wifi ou a rede de dados para continuar",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else {
                    this.obterListaDocumentos(true, requiresPin(), item)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        atualizarCabecalho()

        val pin = PreferencesStore(this).getPin()
        // Without a stored PIN on a protected screen, the PIN screen is opened and the list is not
        // built on this resume.
        if (pin == null && requiresPin()) {
            val intent = Intent(this, InserirPinActivity::class.java)
            intent.putExtra("pin_protect", true)
            startActivity(intent)
        } else {
            preencherNumeroFormulario()

            val sincronizacao: String = PreferencesStore(this).getDataUltimaAtualizacaoDocumentos()
            // With no stored sync date the time counts as 0, so elapsed time always exceeds the
            // duration and a sync starts.
            val lastSyncDate = if (sincronizacao.isEmpty()) {
                0L
            } else {
                // The text must match this exact pattern for toDate to parse it.
                sincronizacao.toDate("dd/MM/yyyy - HH:mm:ss").time
            }

            // The list is drawn from stored data before any sync, so the user sees cached
            // documents at once.
            atualizarLista()

            if (System.currentTimeMillis() - lastSyncDate > AppConfig.getDurationMillis()) {
                // Sync runs in the background when the screen requires a PIN.
                obterListaDocumentos(doInBackground = requiresPin(), menuItem = atualizarItem)
            }
        }
    }

    /**
     * Rebuilds itens and attaches a new adapter on each call. The header rows count toward the
     * size, so a lone CRLV (header plus row, 2 items) already hides the add-document image, while
     * a lone CNH row (1 item) keeps it visible.
     */
    fun atualizarLista() {
        montarItens()

        findViewById<ImageView>(ViewIds.addDocumentoImageView).visibility =
            if (itens.size > 1) View.GONE else View.VISIBLE
        findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView).layoutManager =
            LinearLayoutManager(this)
        if (itens.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView).visibility = View.VISIBLE
            LastAdapter(itens, BR.item).apply {
                handler(object : TypeHandler {
                    // Maps each row class to its layout type; any other class gets null.
                    override fun getItemType(item: Any, position: Int): AbsType<*>? =
                        when (item) {
                            is CNHDigital -> cnhType
                            is CRLVDigital -> crlvType
                            is CRLVItemProprietario -> crlvProprietarioType
                            is CRLVItemTerceiro -> crlvTerceiroType
                            else -> null
                        }
                })
                into(findViewById<RecyclerView>(ViewIds.meusDocumentosRecyclerView))
            }
        }
        // Checked on each refresh, but the extra is consumed at the first read.
        mostrarAvaliacao()
    }

    /**
     * Each listener holds the activity through a WeakReference; when get() returns null the click
     * does nothing.
     */
    class CnhDownloadListener(private val meusDocumentosActivity: WeakReference<MeusDocumentosActivity>) :
        WarningDialogFragment.WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            meusDocumentosActivity.get()?.obterCnhDigital()
        }

        override fun onNegativeClicked(dialog: WarningDialogFragment) {
            meusDocumentosActivity.get()?.abrirCnhPrincipal()
        }
    }

    class NovoCrlvListener(private val meusDocumentosActivity: WeakReference<MeusDocumentosActivity>,
                           private val renavam: String,
                           private val numeroSeguranca: String,
                           private val numero: String,
                           private val compartilhado: Boolean,
                           private val idCompartilhamento: String?
    ) : WarningDialogFragment.WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            if (compartilhado) {
                // A shared CRLV without a sharing id is accepted with "0" as the id.
                meusDocumentosActivity.get()?.aceitarCompartilhamentoCrlv(idCompartilhamento ?: "0")
            } else {
                meusDocumentosActivity.get()?.obterCrlvDigital(renavam, numeroSeguranca)
            }
        }

        /**
         * Declining the update opens the copy already stored.
         */
        override fun onNegativeClicked(dialog: WarningDialogFragment) {
            meusDocumentosActivity.get()?.abrirCrlvPrincipal(numero, compartilhado, idCompartilhamento)
        }
    }

    /**
     * The position is forwarded so that rejection can act on the tapped row.
     */
    class CompartilhamentoListener(private val meusDocumentosActivity: WeakReference<MeusDocumentosActivity>,
                                   private val compartilhamentoId: String,
                                   private val posicao: Int) : WarningDialogFragment.WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            meusDocumentosActivity.get()?.aceitarCompartilhamentoCrlv(compartilhamentoId)
        }

        override fun onNegativeClicked(dialog: WarningDialogFragment) {
            meusDocumentosActivity.get()?.rejeitarCompartilhamentoCrlv(compartilhamentoId, posicao)
        }
    }

    class AvaliarAppListener(private val meusDocumentosActivity: WeakReference<MeusDocumentosActivity>) :
        ConfirmDialogFragment.ConfirmListener {
        override fun onPositiveClicked(dialog: ConfirmDialogFragment) {
            meusDocumentosActivity.get()?.abrirPlayStore()
        }

        override fun onCancelClicked(dialog: ConfirmDialogFragment) {
            // Stores the refusal, so mostrarAvaliacao no longer asks.
            meusDocumentosActivity.get()?.let { PreferencesStore(it).setNaoDesejaAvaliar(true) }
        }
    }

    class SairContaListener(private val meusDocumentosActivity: WeakReference<MeusDocumentosActivity>) :
        WarningDialogFragment.WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            meusDocumentosActivity.get()?.logout()
        }

        /**
         * Staying logged in needs no action.
         */
        override fun onNegativeClicked(dialog: WarningDialogFragment) {
        }
    }

    /**
     * Tries the store app's URI first and falls back to the web page when no activity can handle
     * it.
     */
    fun abrirPlayStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.app")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.app")
                )
            )
        }
    }

    /**
     * Clears the removed flag so the next montarItens leaves the CNH row out, unless a CNH is
     * still stored or downloadable. The caller notifies the adapter.
     */
    fun tratarCnhRemovida() {
        PreferencesStore(this).setCnhRemovida(false)

        atualizarCabecalho()

        montarItens()
    }

    /**
     * Replaces the CNH wallet file with the new document and mirrors its fields into preferences.
     * If encryption fails the file is removed; an already-exists error is silent, anything else is
     * shown. The pending CNH is cleared only on success.
     */
    fun baixarDocumentosCnh(cnhDigital: CnhDigital, pin: String) {
        try {
            logInfo("[baixarDocumentos] - chamando criptografarDocumentoCnh")
            // The old file goes before encrypting, so the new CNH can be written under the same
            // slot.
            removeCnhWalletFile(false)
            encryptCnhDocument(cnhDigital, pin)

            val pref = PreferencesStore(this@MeusDocumentosActivity)

            // When a portrait is present its base64 must be non-null, because of the !! here.
            pref.setRetratoPreferences(cnhDigital.retratoCondutor?.let { it.base64!! } ?: "")
            pref.setExibeCarteiraPreferences(cnhDigital.dadosCnh?.indExibe ?: "")
            pref.setSituacaoTarjaCnh(cnhDigital.dadosCnh?.indTarja ?: "")
            pref.setMensagemTarjaCnh(cnhDigital.dadosCnh?.mensagemTarjaCnh ?: "")
            pref.setDataUltimaAtualizacao(currentTimestamp)
            // The QR code message falls back to the card message when the server sends none.
            pref.setMensagemTarjaQrcode(
                if (!cnhDigital.dadosCnh?.mensagemTarjaQrCode.isNullOrEmpty()) {
                    cnhDigital.dadosCnh?.mensagemTarjaQrCode ?: ""
                } else {
                    cnhDigital.dadosCnh?.mensagemTarjaCnh ?: ""
                }
            )
            pref.setNomeCondutor(cnhDigital.dadosCnh?.nomeCondutor ?: "")
            pref.setNumeroFormularioCnh(cnhDigital.dadosCnh?.numeroFormularioCnh ?: "")
            // Both flags are cleared, so montarItens shows the row as a stored CNH instead of
            // offering a download.
            pref.setNovaCnhDisponivel(false)
            pref.setCnhDisponivelDownload(false)
            carregarFotoUsuario(findViewById<NavigationView>(ViewIds.navigationView).getHeaderView(0))
            atualizarLista()
            this.cnhDigital = null

            logInfo("[baixarDocumentos] - chamando criptografarDocumentoCnh - ok")
        } catch (exception: WalletException) {
            removeCnhWalletFile()
            if (exception is WalletDocumentAlreadyExistsException) {
                // Ignora
            } else {
                showMessageDialog(exception.message ?: "", null, supportFragmentManager)
            }
        }
    }

    /**
     * Writes the CRLV to the wallet, replaces the stored entry that has the same renavam with a
     * new one built from the document, records the update time, and redraws. A missing match
     * yields a new, unshared entry.
     */
    fun tratarRetornoCrlv(crlv: Crlv, pin: String) {
        try {
            logInfo("[tratarRetornoCrlvDigital] - início")
            deleteCrlvWalletFile(crlv.idUnica)
            encryptCrlvDocument(crlv, pin)

            val crlvs = PreferencesStore(this).getCrlvObjects()
            val crlvAtualizado = crlvs.firstOrNull { it.renavam == crlv.dadosCrlv.numeroRenavam }
            // Sharing is inferred from the replaced entry having a sharing id. An own document
            // gets situacao 2; a shared one gets null.
            val compartilhado = !crlvAtualizado?.idCompartilhamento.isNullOrEmpty()
            val situacao = if (compartilhado) null else 2

            crlvs.remove(crlvAtualizado)
            crlvs.add(
                CRLVDigital(
                    crlv.idUnica,
                    crlv.dadosCrlv.marcaModelo ?: "",
                    crlv.dadosCrlv.placa ?: "",
                    crlv.dadosCrlv.numeroRenavam ?: "",
                    crlv.dadosCrlv.numeroSequencialCrlv ?: "",
                    false,
                    true,
                    compartilhado,
                    crlvAtualizado?.idCompartilhamento,
                    situacao,
                    "",
                    false,
                    crlv.dadosCrlv.exercicio ?: "",
                    crlv.dadosCrlv.restricoesIndicadores?.hash
                )
            )

            PreferencesStore(this).setCrlvObjects(crlvs)

            val mapaData = PreferencesStore(this).getDataUltimaAtualizacaoCrlv()
            // Stored with the pattern that onResume also uses for parsing dates.
            mapaData[crlv.idUnica] = SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault()).format(Date())
            PreferencesStore(this).setDataUltimaAtualizacaoCrlv(mapaData)
            logInfo("[tratarRetornoCrlvDigital] - fim")

            atualizarLista()
        } catch (e: WalletException) {
            // On already-exists the existing wallet file is kept; other errors delete it, so no
            // partial file stays.
            if (e is WalletDocumentAlreadyExistsException) {
                showWarningDialog(
                    getString(R.string.adicionar_crlv_ja_adicionado),
                    null,
                    supportFragmentManager
                )
            } else {
                deleteCrlvWalletFile(crlv.idUnica)
                showMessageDialog(e.message ?: "", null, supportFragmentManager)
            }
        }
    }

    fun setCnhDigital(cnhDigital: CnhDigital?) {
        this.cnhDigital = cnhDigital
    }

    fun setCrlv(crlv: Crlv?) {
        this.crlv = crlv
    }

    /**
     * Settings appear only when some biometry type is available. Every icon except navAciona is
     * painted white.
     */
    private fun configurarMenu(menu: Menu?) {
        menu?.apply {
            findItem(R.id.navConfiguracoes).apply {
                isVisible = getBiometryType() != TipoBiometria.NENHUMA
            }
            findItem(R.id.navAciona).apply {
                isVisible = "producao" == "homologacao" || "producao" == "producao"
            }
            for (i in 0 until size()) {
                val menuItem = this.getItem(i)
                if (menuItem != null && menuItem.icon != null && menuItem.itemId != R.id.navAciona) {
                    menuItem.icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    /**
     * An empty stored portrait clears the image; otherwise the base64 text goes through
     * decodeRotatedBitmap. A null header view makes this a no-op.
     */
    private fun carregarFotoUsuario(headerView: View?) {
        val fotoStr = PreferencesStore(this).getRetratoPreferences()

        val fotoUsuarioImageView = headerView?.findViewById<CircleImageView>(R.id.fotoUsuarioImageView)

        if (TextUtils.isEmpty(fotoStr)) {
            fotoUsuarioImageView?.setImageBitmap(null)
        } else {
            val bitmap = decodeRotatedBitmap(fotoStr)
            fotoUsuarioImageView?.setImageBitmap(bitmap)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navAciona -> {
                if ("producao" == "homologacao") {
                    openUrl("https://portalservicos-hom.example/carteiradigital/bot/")
                } else if ("producao" == "producao") {
                    openUrl("https://portalservicos.example/carteiradigital/bot/")
                }
            }
            R.id.navAjuda -> openUrl("https://portalservicos.example/carteiradigital/tutoriais/html/index.html")
            R.id.navConfiguracoes -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.navMaisSolucoes -> startActivity(Intent(this, MaisSolucoesActivity::class.java))
            R.id.navPoliticaPrivacidade -> startActivity(Intent(this, PoliticaPrivacidadeActivity::class.java))
            R.id.navSobre -> startActivity(Intent(this, SobreActivity::class.java))
            R.id.navTermoDeResponsabilidade -> startActivity(Intent(this, TermoDeResponsabilidadeActivity::class.java))
            else -> {}
        }
        // The drawer closes after any item; returning true marks the item as handled.
        findViewById<DrawerLayout>(ViewIds.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Boolean? and String? extras are passed as they are, nulls included.
     */
    private fun abrirCrlvPrincipal(id: String?, compartilhado: Boolean?, idCompartilhamento: String?) {
        startActivity(
            Intent(this, CrlvPrincipalActivity::class.java).apply {
                putExtra("ID_CRLV", id)
                putExtra("crlv_compartilhado", compartilhado)
                putExtra("crlv_id_compartilhamento", idCompartilhamento)
            }
        )
    }

    /**
     * The order matters: atualizarCrlvProprio saves the merged list, and atualizarCrlvTerceiros
     * then reads that saved list. A null response changes nothing.
     */
    fun atualizarDocumentos(documentos: Documentos?) {
        documentos?.apply {
            atualizarResumoCnh(this.resumoCnh)
            atualizarCrlvProprio(this.listaCrlv)
            atualizarCrlvTerceiros(this.listaCrlvTerceiros)
        }
    }

    /**
     * With a summary: a stored CNH refreshes its display fields and flags a new CNH when the form
     * numbers differ (for example "A" against stored "B"); with no stored CNH it marks one as
     * downloadable. Without a summary: nothing is downloadable, and a stored CNH is marked removed
     * and its wallet file deleted.
     */
    private fun atualizarResumoCnh(resumoCnh: ResumoCnh?) {
        val pref = PreferencesStore(this)

        resumoCnh?.let {
            if (temCnh()) {
                pref.setExibeCarteiraPreferences(it.exibir)
                pref.setMensagemTarjaCnh(it.mensagemTarjaCnh.orEmpty())
                pref.setMensagemTarjaQrcode(
                    if (!it.mensagemTarjaQrCode.isNullOrEmpty()) it.mensagemTarjaQrCode else it.mensagemTarjaCnh.orEmpty()
                )
                pref.setSituacaoTarjaCnh(it.tarja.orEmpty())
                pref.setNovaCnhDisponivel(it.numeroFormulario != pref.getNumeroFormularioCnh())
            } else {
                pref.setCnhDisponivelDownload(true)
            }
        } ?: run {
            pref.setCnhDisponivelDownload(false)

            if (temCnh()) {
                pref.setCnhRemovida(true)
                pref.setNovaCnhDisponivel(false)
                removeCnhWalletFile()
            }
        }
    }

    /**
     * Merges own CRLVs by renavam. A matched entry is refreshed. An unmatched shared entry is kept
     * as it is. An unmatched own entry is kept as removed if it was downloaded, dropped otherwise,
     * and its wallet file deleted either way. Server renavams not yet stored are added as not
     * downloaded.
     */
    private fun atualizarCrlvProprio(listaCrlv: List<ListaCrlvItem>?) {
        val listaCrlvAtualizados = (listaCrlv ?: emptyList())
        val crlvs = PreferencesStore(this).getCrlvObjects()
        val crlvsAtualizados = ArrayList<CRLVDigital>()
        val pref = PreferencesStore(this)
        crlvs.forEach { crlv ->
            val crlvAtualizado = listaCrlvAtualizados.firstOrNull { it.renavam == crlv.renavam }

            if (crlvAtualizado != null) {
                if (hasCrlvWalletFile(crlv.numero) && crlv.sequencial.isNullOrEmpty()) {
                    // preenche o sequencial dos CRLVs da wallet que ainda não o possuem
                    val pinCriptografia = pref.getPin()!!
                    val crlvWallet =
                        decryptCrlvDocument(pinCriptografia, crlv.numero)
                    crlv.sequencial = crlvWallet.dadosCrlv.numeroSequencialCrlv.orEmpty()
                }

                crlv.atualizarHashRestricoes(crlvAtualizado.restricoesIndicadores)
                crlv.exercicio = crlvAtualizado.exercicio
                crlv.codigoSegurancaCrv = crlvAtualizado.numeroSegurancaCrv
                // An empty local sequence takes the server's, so the numeric comparison below sees
                // equal values.
                if (crlv.sequencial.isEmpty()) {
                    crlv.sequencial = crlvAtualizado.sequencialCrlv
                }
                // Sequences compare as Long, so both must be numeric. Example: "07" against "7" is
                // equal; local "7" against server "8" marks a downloaded copy as updatable and
                // stores "8".
                if (crlv.sequencial.toLong() != crlvAtualizado.sequencialCrlv.toLong()) {
                    // Only downloaded entries become updatable; one not yet downloaded simply
                    // takes the new sequence.
                    crlv.atualizavel = crlv.baixado
                    crlv.sequencial = crlvAtualizado.sequencialCrlv
                }
                crlvsAtualizados.add(crlv)
            } else if (crlv.compartilhado) {
                crlvsAtualizados.add(crlv)
            } else {
                if (crlv.baixado) {
                    crlv.removido = true
                    crlvsAtualizados.add(crlv)
                }

                // The file is deleted even when the entry is kept as removed, so the row can only
                // be cleared, not opened.
                deleteCrlvWalletFile(crlv.numero)
            }
        }

        listaCrlvAtualizados.forEach { novoCrlv ->
            val existe = crlvs.any { it.renavam == novoCrlv.renavam }

            if (!existe) {
                crlvsAtualizados.add(
                    CRLVDigital(
                        novoCrlv.identificacaoUnicaVeiculo,
                        novoCrlv.marcaModelo,
                        novoCrlv.placa,
                        novoCrlv.renavam,
                        novoCrlv.sequencialCrlv,
                        false,
                        false,
                        false,
                        "",
                        null,
                        novoCrlv.numeroSegurancaCrv,
                        false,
                        novoCrlv.exercicio,
                        novoCrlv.restricoesIndicadores?.hash
                    )
                )
            }
        }

        PreferencesStore(this).setCrlvObjects(crlvsAtualizados)

        // (renavam, CRLVCompartilhamento)
        val compartilhamentosMap = pref.getCompartilhamentoObjects().toMutableMap()
        // The sharing map is rebuilt only from this response, so renavams the server no longer
        // lists lose their sharings.
        compartilhamentosMap.clear()

        listaCrlvAtualizados.forEach {
            val renavam = it.renavam
            val compartilhamentos = ArrayList<CRLVCompartilhamento>()
            it.compartilhamentos?.forEach { compartilhamento ->
                CRLVCompartilhamento(
                    compartilhamento.alias,
                    compartilhamento.destinatario,
                    renavam,
                    compartilhamento.id,
                    compartilhamento.situacao
                )
                    .let { crlvCompartilhamento -> compartilhamentos.add(crlvCompartilhamento) }
            }

            compartilhamentosMap[renavam] = compartilhamentos
        }

        pref.setCompartilhamentoObjects(compartilhamentosMap)
    }

    /**
     * Merges shared CRLVs by renavam over the list just saved by atualizarCrlvProprio. A matched
     * entry takes the server's sequence, restrictions, year, situacao and id. A downloaded one the
     * server dropped is kept as removed and its file deleted. Others absent from the server are
     * dropped. New renavams are added as shared and not downloaded.
     */
    private fun atualizarCrlvTerceiros(listaCrlvTerceiro: List<ListaCrlvTerceirosItem>?) {
        val listaCrlvAtualizados = listaCrlvTerceiro ?: emptyList()
        val crlvs = PreferencesStore(this).getCrlvObjects()
        val crlvsAtualizados = ArrayList<CRLVDigital>()
        crlvs.forEach { crlv ->
            val crlvAtualizado = listaCrlvAtualizados.firstOrNull { it.renavam == crlv.renavam }

            if (crlvAtualizado != null) {

                // An empty local sequence is filled from the server first, as for own CRLVs.
                if (crlv.sequencial.isEmpty()) {
                    crlv.sequencial = crlvAtualizado.sequencialCrlv
                }
                if (crlv.sequencial.toLong() != crlvAtualizado.sequencialCrlv.toLong()) {
                    crlv.atualizavel = crlv.baixado
                    crlv.sequencial = crlvAtualizado.sequencialCrlv
                }

                crlv.atualizarHashRestricoes(crlvAtualizado.restricoesIndicadores)
                crlv.exercicio = crlvAtualizado.exercicio

                // Situacao 1 resets the entry to not downloaded and not removed, so the row offers
                // the share again.
                if (crlvAtualizado.situacao == 1) {
                    crlv.removido = false
                    crlv.baixado = false
                }

                crlv.situacao = crlvAtualizado.situacao
                crlv.idCompartilhamento = crlvAtualizado.idCompartilhamento
                crlvsAtualizados.add(crlv)
            } else if (crlv.compartilhado && crlv.baixado) {
                crlv.removido = true
                crlv.baixado = false
                crlvsAtualizados.add(crlv)
                deleteCrlvWalletFile(crlv.numero)
            }
        }

        listaCrlvAtualizados.forEach { novoCrlv ->
            val existe = crlvs.any { it.renavam == novoCrlv.renavam }

            if (!existe) {
                crlvsAtualizados.add(
                    CRLVDigital(
                        novoCrlv.identificacaoUnicaVeiculo,
                        novoCrlv.marcaModelo,
                        novoCrlv.placa,
                        novoCrlv.renavam,
                        novoCrlv.sequencialCrlv,
                        false,
                        false,
                        true,
                        novoCrlv.idCompartilhamento,
                        novoCrlv.situacao,
                        "",
                        false,
                        novoCrlv.exercicio,
                        novoCrlv.restricoesIndicadores?.hash
                    )
                )
            }
        }

        // Own entries are re-read from preferences, so this method only replaces the shared part
        // of the stored list.
        val crlvFinal = ArrayList(PreferencesStore(this).getCrlvObjects().filter {
            !it.compartilhado
        })

        crlvFinal.addAll(crlvsAtualizados)

        PreferencesStore(this).setCrlvObjects(crlvFinal)
    }

    /**
     * Null restrictions leave everything unchanged. Otherwise the new hash is stored, and a
     * downloaded CRLV whose hash differs is decrypted, gets the new restrictions and is written
     * back. This needs a stored PIN, because of !!. The old file is deleted before re-encrypting,
     * the same order tratarRetornoCrlv uses.
     */
    private fun CRLVDigital.atualizarHashRestricoes(restricoesIndicadores: RestricoesIndicadores?) {
        val pref = PreferencesStore(this@MeusDocumentosActivity)

        restricoesIndicadores?.let { restricoes ->
            if (this.hash != restricoes.hash && this.baixado) {
                val pinCriptografia = pref.getPin()!!
                val crlvWallet = decryptCrlvDocument(pinCriptografia, this.numero)
                crlvWallet.dadosCrlv.restricoesIndicadores = restricoes
                deleteCrlvWalletFile(this.numero)
                val pin = pref.getPin()!!
                encryptCrlvDocument(crlvWallet, pin)
            }

            this.hash = restricoes.hash
        }
    }

    fun getCnhDigital(): CnhDigital? {
        return cnhDigital
    }

    fun getCrlv(): Crlv? {
        return crlv
    }

    fun esconderProgresso() {
        // Clearing the action view brings back the refresh item's normal icon.
        atualizarItem?.actionView = null
    }

    /**
     * True only when a PIN is stored and the CNH decrypts. Any exception, including a null driver
     * name hitting !!, returns false. A successful check also saves the driver's name to
     * preferences.
     */
    private fun temCnh(): Boolean {
        val pin = PreferencesStore(this).getPin()
        if (pin == null) {
            return false
        } else {
            try {
                val cnh = this.decryptCnhDigital(pin)
                val pref = PreferencesStore(this)
                pref.setNomeCondutor(cnh.dadosCnh.nomeCondutor!!)
                return true
            } catch (ex: Exception) {
                logInfo("Não tem CNH no dispositivo")
                return false
            }
        }
    }

    private fun abrirCnhPrincipal() {
        startActivity(Intent(this, CNHPrincipalActivity::class.java))
    }

    /**
     * The extra is removed after the first read, so later atualizarLista calls in the same
     * activity do not ask again. A stored refusal suppresses the prompt for good.
     */
    private fun mostrarAvaliacao() {
        val adicionouDocumento = intent.getBooleanExtra("MeusDocumentosActiviy_adicionouDocumento", false)

        intent.removeExtra("MeusDocumentosActiviy_adicionouDocumento")

        if (adicionouDocumento && !PreferencesStore(this).isNaoDesejaAvaliar()) {
            showConfirmDialog(
                "Você adicionou seu documento com sucesso. Deseja avaliar o aplicativo na Play Store?",
                AvaliarAppListener(WeakReference(this@MeusDocumentosActivity)),
                supportFragmentManager,
                "Avaliar",
                "Mais tarde",
                "Não, obrigado"
            )
        }
    }

}
