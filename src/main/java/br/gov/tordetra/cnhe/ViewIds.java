/*
 * Declares 552 named int constants in one final class, each a public static final field with a
 * literal value, and no other state. Values begin at 2131230720 on ALT and rise by exactly one per
 * declaration down to 2131231271 on wrap_content, so no two names share a number. Each initializer
 * is a constant expression, so code that reads a field gets the number built into its own compiled
 * form rather than loading it at run time, and any of the fields can serve as a switch case label.
 * No call order applies; the class has only the constants and an empty constructor.
 */
package br.gov.tordetra.cnhe;

/**
 * ViewIds
 * Identificadores numéricos das views do aplicativo.
 */
@SuppressWarnings("All")
public final class ViewIds {

    /**
     * The six all-capital names come first because capital letters have lower character codes than
     * lowercase ones, and the whole list as shown follows that character-code order. Any field's
     * value is 2131230720 plus its zero-based position in the list, so ALT, at position zero,
     * holds the base value itself.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    /**
     * The formula traced: accTextView is the seventh declaration, position 6, so its value is
     * 2131230720 + 6 = 2131230726. A new name placed here with the next free number would break
     * the one-step climb, and with any number already in use it would collide.
     */
    public static final int accTextView = 2131230726;
    public static final int aceitoTermosButton = 2131230727;
    public static final int acessarButton = 2131230728;
    /**
     * action0 sorts ahead of action_bar because the digit 0 (code 48) comes before the underscore
     * (code 95). Keeping the character-code order when adding a name makes its place in the list
     * predictable.
     */
    public static final int action0 = 2131230729;
    public static final int action_bar = 2131230730;
    public static final int action_bar_activity_content = 2131230731;
    public static final int action_bar_container = 2131230732;
    public static final int action_bar_root = 2131230733;
    public static final int action_bar_spinner = 2131230734;
    public static final int action_bar_subtitle = 2131230735;
    public static final int action_bar_title = 2131230736;
    public static final int action_como_funciona = 2131230737;
    public static final int action_container = 2131230738;
    public static final int action_context_bar = 2131230739;
    public static final int action_divider = 2131230740;
    public static final int action_image = 2131230741;
    public static final int action_mais_solucoes = 2131230742;
    public static final int action_menu_divider = 2131230743;
    public static final int action_menu_presenter = 2131230744;
    public static final int action_mode_bar = 2131230745;
    public static final int action_mode_bar_stub = 2131230746;
    public static final int action_mode_close_button = 2131230747;
    public static final int action_text = 2131230748;
    /**
     * actions follows every action_ name because the underscore (95) sorts before lowercase s
     * (115). Its value, 2131230749, is base plus 29, matching its position.
     */
    public static final int actions = 2131230749;
    public static final int activity_chooser_view_content = 2131230750;
    /**
     * A field declared static final with a literal is a compile-time constant, so a class that
     * uses add holds 2131230751 in its own compiled form. If this number is changed, each class
     * that uses the field must be recompiled, or it keeps using 2131230751.
     */
    public static final int add = 2131230751;
    public static final int addDocumentoImageView = 2131230752;
    public static final int adjust_height = 2131230753;
    public static final int adjust_width = 2131230754;
    public static final int alertTitle = 2131230755;
    public static final int aliasContainer = 2131230756;
    public static final int aliasEditText = 2131230757;
    public static final int aliasImageView = 2131230758;
    public static final int aliasTextInputLayout = 2131230759;
    public static final int alignBounds = 2131230760;
    public static final int alignMargins = 2131230761;
    /**
     * Each value is unique, so a switch can list all, always and any other fields here as separate
     * case labels. If two fields shared a number, such a switch would fail to compile with a
     * duplicate case label, and a map keyed by these numbers would keep only the later entry.
     */
    public static final int all = 2131230762;
    public static final int alterarAliasButton = 2131230763;
    public static final int always = 2131230764;
    public static final int anoFabricacaoTextView = 2131230765;
    public static final int anoModeloTextView = 2131230766;
    public static final int appBarLayout = 2131230767;
    public static final int appVersionTextView = 2131230768;
    public static final int arrowBiometricaImageView = 2131230769;
    public static final int arrowCertificadoImageView = 2131230770;
    public static final int arrowDetranImageView = 2131230771;
    public static final int assinaturaDigitalTextView = 2131230772;
    /**
     * Java identifiers are case-sensitive, and this list mixes camelCase, snake_case and
     * all-capital names. Each field must be referenced exactly as spelled; async and a capitalised
     * Async would be two separate fields.
     */
    public static final int async = 2131230773;
    public static final int atualizar = 2131230774;
    public static final int auto = 2131230775;
    public static final int avancarButton = 2131230776;
    public static final int avatarTextView = 2131230777;
    public static final int back = 2131230778;
    public static final int background = 2131230779;
    public static final int baixarCnhButton = 2131230780;
    public static final int baixarCnhImageView = 2131230781;
    public static final int baixarCrlvImageView = 2131230782;
    /**
     * barrier sits at position 63, so 2131230720 + 63 = 2131230783. The same check applies to any
     * field and shows whether a value has drifted from its position.
     */
    public static final int barrier = 2131230783;
    public static final int beginning = 2131230784;
    public static final int biometricaContainer = 2131230785;
    public static final int blocking = 2131230786;
    public static final int bloqueiosAtivosTextView = 2131230787;
    public static final int bloqueiosRecyclerView = 2131230788;
    public static final int bottom = 2131230789;
    public static final int bottomContainer = 2131230790;
    public static final int bottom_separator = 2131230791;
    public static final int btnIncluir = 2131230792;
    public static final int buttonPanel = 2131230793;
    public static final int buttons = 2131230794;
    public static final int buttonsContainer = 2131230795;
    public static final int cabecalhoBloqueios = 2131230796;
    public static final int cadastrarButton = 2131230797;
    public static final int cameraFragment = 2131230798;
    public static final int cameraFrameLayout = 2131230799;
    public static final int cancelButton = 2131230800;
    public static final int cancel_action = 2131230801;
    public static final int cancelarButton = 2131230802;
    public static final int capacidadeCargaTextView = 2131230803;
    public static final int cardView = 2131230804;
    public static final int cardViewBiometrica = 2131230805;
    public static final int cardViewDetran = 2131230806;
    public static final int categoriaHabilitacaoTextView = 2131230807;
    public static final int categoriaTextView = 2131230808;
    /**
     * center is followed by center_horizontal and center_vertical because a name that is a prefix
     * of a longer name sorts first. Their values run 2131230809, 2131230810 and 2131230811.
     */
    public static final int center = 2131230809;
    public static final int center_horizontal = 2131230810;
    public static final int center_vertical = 2131230811;
    public static final int cepEditText = 2131230812;
    public static final int cepTextInputLayout = 2131230813;
    public static final int certificadoTextView = 2131230814;
    public static final int chains = 2131230815;
    public static final int checkbox = 2131230816;
    public static final int chronometer = 2131230817;
    public static final int cilindradasTextView = 2131230818;
    public static final int clip_horizontal = 2131230819;
    public static final int clip_vertical = 2131230820;
    /**
     * cnhCardView, cnhStatusTextView and cnhsRecyclerView sort in that order because C (67) and S
     * (83) come before lowercase s (115). They take 2131230821, 2131230822 and 2131230823.
     */
    public static final int cnhCardView = 2131230821;
    public static final int cnhStatusTextView = 2131230822;
    public static final int cnhsRecyclerView = 2131230823;
    public static final int codigoRenavamTextView = 2131230824;
    public static final int collapseActionView = 2131230825;
    public static final int combustivelTextView = 2131230826;
    public static final int compartilhadoImageView = 2131230827;
    public static final int compartilhamentosRecyclerView = 2131230828;
    public static final int compartilharButton = 2131230829;
    public static final int compartilharFAB = 2131230830;
    public static final int comunicacaoVendaTextView = 2131230831;
    public static final int concederAcessoButton = 2131230832;
    public static final int concluirButton = 2131230833;
    public static final int confirmeSenhaContainer = 2131230834;
    public static final int confirmeSenhaEditText = 2131230835;
    public static final int confirmeSenhaImageView = 2131230836;
    public static final int confirmeSenhaTextInputLayout = 2131230837;
    /**
     * Nine names begin with container, from the bare name through containerNumeroSeguranca, and
     * hold the unbroken run 2131230838 to 2131230846. After the shared prefix they sort by their
     * capital letters A, A, B, C, D, D, N, N.
     */
    public static final int container = 2131230838;
    public static final int containerAlerta = 2131230839;
    public static final int containerAvatar = 2131230840;
    public static final int containerBiometrica = 2131230841;
    public static final int containerCertificado = 2131230842;
    public static final int containerDados = 2131230843;
    public static final int containerDetran = 2131230844;
    public static final int containerNumeroRegistro = 2131230845;
    public static final int containerNumeroSeguranca = 2131230846;
    public static final int contatoEsclarecimentoDuvidas1TextView = 2131230847;
    public static final int contatoEsclarecimentoDuvidas2TextView = 2131230848;
    public static final int contatoEsclarecimentoDuvidasTextView = 2131230849;
    public static final int content = 2131230850;
    public static final int contentPanel = 2131230851;
    public static final int continuarButton = 2131230852;
    public static final int coordinator = 2131230853;
    public static final int corTextView = 2131230854;
    /**
     * cpf is one of several prefixes that each carry Container, EditText, ImageView and
     * TextInputLayout fields. Because the suffixes sort alphabetically, each group's fields sit
     * together with consecutive values; here they run from 2131230855 to 2131230858.
     */
    public static final int cpfContainer = 2131230855;
    public static final int cpfEditText = 2131230856;
    public static final int cpfImageView = 2131230857;
    public static final int cpfTextInputLayout = 2131230858;
    public static final int cpfTextView = 2131230859;
    public static final int cpfUsuarioTextView = 2131230860;
    public static final int crlvCardView = 2131230861;
    public static final int crlvTitleTextView = 2131230862;
    public static final int custom = 2131230863;
    public static final int customPanel = 2131230864;
    public static final int dark = 2131230865;
    public static final int dataBinding = 2131230866;
    public static final int dataEmissaoLabelTextView = 2131230867;
    public static final int dataEmissaoTextView = 2131230868;
    public static final int dataImageView = 2131230869;
    public static final int dataNascimentoContainer = 2131230870;
    public static final int dataNascimentoEditText = 2131230871;
    public static final int dataNascimentoImageView = 2131230872;
    public static final int dataNascimentoTextInputLayout = 2131230873;
    public static final int dataNascimentoTextView = 2131230874;
    public static final int dataTextView = 2131230875;
    public static final int dataValidadePIDTextView = 2131230876;
    public static final int dataValidadeTextView = 2131230877;
    /**
     * Renaming a field changes only the name that source code uses to reach the number. To keep
     * references elsewhere compiling, the old name must remain or every reference must be updated,
     * and the value should stay 2131230878 so the numbering is unchanged.
     */
    public static final int decor_content_parent = 2131230878;
    public static final int default_activity_button = 2131230879;
    public static final int description = 2131230880;
    public static final int design_bottom_sheet = 2131230881;
    public static final int design_menu_item_action_area = 2131230882;
    public static final int design_menu_item_action_area_stub = 2131230883;
    public static final int design_menu_item_text = 2131230884;
    public static final int design_navigation_view = 2131230885;
    public static final int dimensions = 2131230886;
    public static final int direct = 2131230887;
    public static final int disableHome = 2131230888;
    public static final int docIdentidadeTextView = 2131230889;
    public static final int documentoNumeroTextView = 2131230890;
    public static final int documentoOrgaoExpedidorTextView = 2131230891;
    public static final int documentoTipoDocumentoTextView = 2131230892;
    public static final int documentoUfExpedidorTextView = 2131230893;
    public static final int done = 2131230894;
    /**
     * drawerLayout is at position 175, giving 2131230895. Values depend on position, not on what a
     * name contains.
     */
    public static final int drawerLayout = 2131230895;
    public static final int edit_query = 2131230896;
    public static final int emailContainer = 2131230897;
    public static final int emailEditText = 2131230898;
    public static final int emailImageView = 2131230899;
    public static final int emailTextInputLayout = 2131230900;
    public static final int emptyView = 2131230901;
    public static final int end = 2131230902;
    public static final int end_padder = 2131230903;
    public static final int enderecoBairroTextView = 2131230904;
    public static final int enderecoCepTextView = 2131230905;
    public static final int enderecoComplementoTextView = 2131230906;
    public static final int enderecoLogradouroTextView = 2131230907;
    public static final int enderecoMunicipioUfTextView = 2131230908;
    public static final int enderecoNumeroTextView = 2131230909;
    public static final int enterAlways = 2131230910;
    public static final int enterAlwaysCollapsed = 2131230911;
    public static final int entrarButton = 2131230912;
    public static final int entrarComGovBrButton = 2131230913;
    public static final int enunciadoTextView = 2131230914;
    /**
     * erroTextView and the following error_confirm_button sort in that order because o (111) comes
     * after _ (95) in the fifth character? No: erro and error differ at the fifth character, where
     * T (84) sorts before r (114). This fixes their values as 2131230915 and 2131230916.
     */
    public static final int erroTextView = 2131230915;
    public static final int error_confirm_button = 2131230916;
    public static final int error_message_textview = 2131230917;
    public static final int especieTextView = 2131230918;
    public static final int esqueciASenhaButton = 2131230919;
    public static final int esqueciButton = 2131230920;
    public static final int exitUntilCollapsed = 2131230921;
    public static final int expand_activities_button = 2131230922;
    public static final int expanded_menu = 2131230923;
    public static final int expandidaPhotoView = 2131230924;
    public static final int explicacaoTextView = 2131230925;
    public static final int exportarButton = 2131230926;
    public static final int fecharButton = 2131230927;
    public static final int filiacaoTextView = 2131230928;
    /**
     * fill, fill_horizontal, fill_vertical and filled take 2131230929 to 2131230932. filled comes
     * last because the underscore (95) sorts before lowercase e (101).
     */
    public static final int fill = 2131230929;
    public static final int fill_horizontal = 2131230930;
    public static final int fill_vertical = 2131230931;
    public static final int filled = 2131230932;
    public static final int fingerprint_description = 2131230933;
    public static final int fingerprint_dialog_root = 2131230934;
    public static final int fingerprint_error = 2131230935;
    public static final int fingerprint_icon = 2131230936;
    public static final int fingerprint_subtitle = 2131230937;
    public static final int fixed = 2131230938;
    public static final int forever = 2131230939;
    public static final int fotoImageView = 2131230940;
    public static final int fotoNaoEncontradaTextView = 2131230941;
    public static final int fotoUsuarioImageView = 2131230942;
    /**
     * fragment_container is at position 223: 2131230720 + 223 = 2131230943. Because fields are
     * read by name, code that uses the name is unaffected by where the field sits in the list, but
     * the value rule ties position to number.
     */
    public static final int fragment_container = 2131230943;
    public static final int fragment_history_menu_bottom = 2131230944;
    public static final int ghost_view = 2131230945;
    public static final int gone = 2131230946;
    public static final int group_divider = 2131230947;
    public static final int groups = 2131230948;
    public static final int historicoButton = 2131230949;
    public static final int home = 2131230950;
    public static final int homeAsUp = 2131230951;
    public static final int horaImageView = 2131230952;
    public static final int horaTextView = 2131230953;
    public static final int horizontal = 2131230954;
    public static final int icon = 2131230955;
    public static final int icon_frame = 2131230956;
    public static final int icon_group = 2131230957;
    public static final int icon_only = 2131230958;
    /**
     * identificacaoTextView holds 2131230959. Holding a field's value in a local int keeps the
     * same number the field has, since the value cannot change while the program runs.
     */
    public static final int identificacaoTextView = 2131230959;
    public static final int ifRoom = 2131230960;
    public static final int image = 2131230961;
    public static final int imageView = 2131230962;
    public static final int indicadorTextView = 2131230963;
    public static final int indicator_container = 2131230964;
    public static final int info = 2131230965;
    public static final int infracoesButton = 2131230966;
    public static final int infracoesRecyclerView = 2131230967;
    public static final int instrucaoImageView = 2131230968;
    public static final int instrucaoTextView = 2131230969;
    public static final int invisible = 2131230970;
    public static final int italic = 2131230971;
    public static final int item_touch_helper_previous_elevation = 2131230972;
    public static final int jaTenhoCadastroButton = 2131230973;
    public static final int labeled = 2131230974;
    public static final int largeLabel = 2131230975;
    public static final int layout = 2131230976;
    public static final int left = 2131230977;
    public static final int light = 2131230978;
    /**
     * line1 is 2131230979 and line3 directly follows at 2131230980. Values track the order of
     * declarations, not digits inside the names, so line3 is not two steps from line1.
     */
    public static final int line1 = 2131230979;
    public static final int line3 = 2131230980;
    /**
     * linkVioContainer sorts before every link_ name because capital V (86) has a lower code than
     * the underscore (95). Its value is 2131230981.
     */
    public static final int linkVioContainer = 2131230981;
    public static final int link_assinador_container = 2131230982;
    public static final int link_assinador_descricao_textview = 2131230983;
    public static final int link_assinador_imageview = 2131230984;
    public static final int link_assinador_iti_container = 2131230985;
    public static final int link_assinador_iti_descricao_textview = 2131230986;
    public static final int link_assinador_iti_imageview = 2131230987;
    public static final int link_assinador_iti_open_imageview = 2131230988;
    public static final int link_assinador_iti_titulo_textview = 2131230989;
    public static final int link_assinador_open_imageview = 2131230990;
    public static final int link_assinador_titulo_textview = 2131230991;
    /**
     * The link_portal fields run from 2131230992 to 2131230996. link_portal_titulo_textview, at
     * position 276, is the 277th of the 552 declarations.
     */
    public static final int link_portal_container = 2131230992;
    public static final int link_portal_descricao_textview = 2131230993;
    public static final int link_portal_imageview = 2131230994;
    public static final int link_portal_open_imageview = 2131230995;
    public static final int link_portal_titulo_textview = 2131230996;
    public static final int link_sne_container = 2131230997;
    public static final int link_sne_descricao_textview = 2131230998;
    public static final int link_sne_imageview = 2131230999;
    public static final int link_sne_open_imageview = 2131231000;
    public static final int link_sne_titulo_textview = 2131231001;
    public static final int link_vio_descricao_textview = 2131231002;
    public static final int link_vio_imageview = 2131231003;
    public static final int link_vio_open_imageview = 2131231004;
    public static final int link_vio_titulo_textview = 2131231005;
    /**
     * listMode and list_item take 2131231006 and 2131231007. Capital M (77) sorts before the
     * underscore (95), which decides their order.
     */
    public static final int listMode = 2131231006;
    public static final int list_item = 2131231007;
    public static final int localImageView = 2131231008;
    public static final int localTextView = 2131231009;
    public static final int localidadeNascimentoTextView = 2131231010;
    public static final int loginImageView = 2131231011;
    public static final int logoCarteiraImageView = 2131231012;
    public static final int lotacaoTextView = 2131231013;
    public static final int main = 2131231014;
    public static final int marcaModeloTextView = 2131231015;
    public static final int masked = 2131231016;
    public static final int media_actions = 2131231017;
    public static final int mensagemTextView = 2131231018;
    public static final int menu_bottom = 2131231019;
    public static final int menu_top = 2131231020;
    public static final int message = 2131231021;
    public static final int meusDocumentosRecyclerView = 2131231022;
    public static final int middle = 2131231023;
    public static final int mini = 2131231024;
    /**
     * mtrl_child_content_container and mtrl_internal_children_alpha_tag sit between mini and
     * multaRenainfTextView. At the second character, t (116) sorts after i (105) but before u
     * (117).
     */
    public static final int mtrl_child_content_container = 2131231025;
    public static final int mtrl_internal_children_alpha_tag = 2131231026;
    public static final int multaRenainfTextView = 2131231027;
    public static final int multiply = 2131231028;
    public static final int municipioUFExpeditorTextView = 2131231029;
    public static final int nacionalidadeTextView = 2131231030;
    public static final int naoAceitoTermosButton = 2131231031;
    public static final int naoExistemBloqueiosTextView = 2131231032;
    /**
     * Seven nav names take the seven consecutive values from 2131231033 to 2131231039. They sort
     * by the capital letter after the prefix: A, A, C, M, P, S, T.
     */
    public static final int navAciona = 2131231033;
    public static final int navAjuda = 2131231034;
    public static final int navConfiguracoes = 2131231035;
    public static final int navMaisSolucoes = 2131231036;
    public static final int navPoliticaPrivacidade = 2131231037;
    public static final int navSobre = 2131231038;
    public static final int navTermoDeResponsabilidade = 2131231039;
    public static final int navigationView = 2131231040;
    public static final int navigation_header_container = 2131231041;
    public static final int negativeButton = 2131231042;
    public static final int never = 2131231043;
    public static final int next = 2131231044;
    public static final int nomeCompletoContainer = 2131231045;
    public static final int nomeCompletoEditText = 2131231046;
    public static final int nomeCompletoImageView = 2131231047;
    public static final int nomeCompletoTextInputLayout = 2131231048;
    public static final int nomeCondutorTextView = 2131231049;
    public static final int nomeMaeTextView = 2131231050;
    public static final int nomeProprietarioTextView = 2131231051;
    public static final int nomeTextView = 2131231052;
    public static final int nomeUsuarioTextView = 2131231053;
    public static final int none = 2131231054;
    public static final int normal = 2131231055;
    public static final int notification_background = 2131231056;
    public static final int notification_main_column = 2131231057;
    public static final int notification_main_column_container = 2131231058;
    /**
     * novoDocumentoFAB holds 2131231059. An all-capital suffix does not affect its place, since
     * ordering is settled earlier at the third character, v following t in notification_.
     */
    public static final int novoDocumentoFAB = 2131231059;
    public static final int numeroCnhEditText = 2131231060;
    public static final int numeroCnhTextInputLayout = 2131231061;
    public static final int numeroDocProprietarioIndicadoTextView = 2131231062;
    public static final int numeroFormularioCNHBasePIDTextView = 2131231063;
    public static final int numeroFormularioCNHTextView = 2131231064;
    public static final int numeroFormularioLabelTextView = 2131231065;
    public static final int numeroFormularioPIDTextView = 2131231066;
    public static final int numeroFormularioRenachTextView = 2131231067;
    public static final int numeroFormularioTextView = 2131231068;
    public static final int numeroPGUTextView = 2131231069;
    public static final int numeroRegistroHelpImageView = 2131231070;
    public static final int numeroRegistroTextView = 2131231071;
    /**
     * numeroSegurancaCnhEditText comes before numeroSegurancaEditText because C (67) sorts before
     * E (69). Both belong to one numeroSeguranca run that covers 2131231072 to 2131231076.
     */
    public static final int numeroSegurancaCnhEditText = 2131231072;
    public static final int numeroSegurancaCnhTextInputLayout = 2131231073;
    public static final int numeroSegurancaEditText = 2131231074;
    public static final int numeroSegurancaHelpImageView = 2131231075;
    public static final int numeroSegurancaTextInputLayout = 2131231076;
    public static final int numeroTextView = 2131231077;
    /**
     * oQueEhChaveAcessoButton and oQueEhGovBrButton sort ahead of obterCrlvButton because capital
     * Q (81) has a lower code than lowercase b (98).
     */
    public static final int oQueEhChaveAcessoButton = 2131231078;
    public static final int oQueEhGovBrButton = 2131231079;
    public static final int obterCrlvButton = 2131231080;
    public static final int onAttachStateChangeListener = 2131231081;
    public static final int onDateChanged = 2131231082;
    public static final int options = 2131231083;
    public static final int ostentaPivTextView = 2131231084;
    public static final int ouTextView = 2131231085;
    public static final int outline = 2131231086;
    public static final int packed = 2131231087;
    public static final int pager = 2131231088;
    public static final int paisOrigemTextView = 2131231089;
    public static final int parallax = 2131231090;
    public static final int parent = 2131231091;
    public static final int parentPanel = 2131231092;
    public static final int parent_matrix = 2131231093;
    public static final int percent = 2131231094;
    public static final int permissaoTextView = 2131231095;
    public static final int permissionarioTextView = 2131231096;
    /**
     * pin comes before pinConfirmadoEditText and the other pin fields because it is a prefix of
     * each of them. It holds 2131231097, and the five pin fields that follow run up to 2131231102.
     */
    public static final int pin = 2131231097;
    public static final int pinConfirmadoEditText = 2131231098;
    public static final int pinConfirmadoTextInputLayout = 2131231099;
    public static final int pinEditText = 2131231100;
    public static final int pinInputLayout = 2131231101;
    public static final int pinTextInputLayout = 2131231102;
    /**
     * placaTextView is at position 383, which gives 2131231103.
     */
    public static final int placaTextView = 2131231103;
    public static final int positiveButton = 2131231104;
    public static final int potenciaTextView = 2131231105;
    public static final int preencherCadastroTituloTextView = 2131231106;
    public static final int primeiraHabilitacaoTextView = 2131231107;
    public static final int progress = 2131231108;
    public static final int progressBar = 2131231109;
    public static final int progress_circular = 2131231110;
    public static final int progress_horizontal = 2131231111;
    public static final int prosseguirButton = 2131231112;
    public static final int qrCodeImageView = 2131231113;
    public static final int quadroObservacoesCNHTextView = 2131231114;
    /**
     * radio is 2131231115. Since the constants are compile-time constant expressions, expressions
     * such as radio + 1 are also folded to a single number, 2131231116, when the using code is
     * compiled.
     */
    public static final int radio = 2131231115;
    public static final int recallMontadoraTextView = 2131231116;
    public static final int recycler_view = 2131231117;
    public static final int registroNacionalEstrangeiroTextView = 2131231118;
    public static final int removerButton = 2131231119;
    public static final int removerCompartilhamento = 2131231120;
    public static final int removerCrlvImageView = 2131231121;
    public static final int renavamEditText = 2131231122;
    public static final int renavamTextInputLayout = 2131231123;
    public static final int renavamTextView = 2131231124;
    public static final int respostasSpinner = 2131231125;
    /**
     * restricao1TextView through restricao4TextView hold 2131231126 to 2131231129, so the digit in
     * each name and the value's last digit both go up by one. That match holds only while nothing
     * is inserted between them.
     */
    public static final int restricao1TextView = 2131231126;
    public static final int restricao2TextView = 2131231127;
    public static final int restricao3TextView = 2131231128;
    public static final int restricao4TextView = 2131231129;
    public static final int restricaoRenajudTextView = 2131231130;
    public static final int right = 2131231131;
    public static final int right_icon = 2131231132;
    public static final int right_side = 2131231133;
    public static final int root = 2131231134;
    public static final int rouboFurtoTextView = 2131231135;
    public static final int sairLinearLayout = 2131231136;
    public static final int salvarButton = 2131231137;
    /**
     * save_image_matrix, save_non_transition_alpha and save_scale_type hold 2131231138 to
     * 2131231140, sorted by i, n and s after the shared prefix.
     */
    public static final int save_image_matrix = 2131231138;
    public static final int save_non_transition_alpha = 2131231139;
    public static final int save_scale_type = 2131231140;
    public static final int scannerView = 2131231141;
    public static final int screen = 2131231142;
    public static final int scroll = 2131231143;
    public static final int scrollIndicatorDown = 2131231144;
    public static final int scrollIndicatorUp = 2131231145;
    public static final int scrollView = 2131231146;
    public static final int scrollable = 2131231147;
    /**
     * Ten search_ names, from search_badge to search_voice_btn, cover 2131231148 through
     * 2131231157. That is nine more than the first value, so the run has ten values with no gaps.
     */
    public static final int search_badge = 2131231148;
    public static final int search_bar = 2131231149;
    public static final int search_button = 2131231150;
    public static final int search_close_btn = 2131231151;
    public static final int search_edit_frame = 2131231152;
    public static final int search_go_btn = 2131231153;
    public static final int search_mag_icon = 2131231154;
    public static final int search_plate = 2131231155;
    public static final int search_src_text = 2131231156;
    public static final int search_voice_btn = 2131231157;
    public static final int seekbar = 2131231158;
    public static final int seekbar_value = 2131231159;
    public static final int select_dialog_listview = 2131231160;
    public static final int selected = 2131231161;
    public static final int semInfracaoTextView = 2131231162;
    public static final int senhaContainer = 2131231163;
    public static final int senhaEditText = 2131231164;
    public static final int senhaImageView = 2131231165;
    public static final int senhaTextInputLayout = 2131231166;
    /**
     * seta12ImageView, seta23ImageView and seta34ImageView sort before setaImageView because
     * digits (48 to 57) come before capital I (73).
     */
    public static final int seta12ImageView = 2131231167;
    public static final int seta23ImageView = 2131231168;
    public static final int seta34ImageView = 2131231169;
    public static final int setaImageView = 2131231170;
    public static final int sexoTextView = 2131231171;
    public static final int shortcut = 2131231172;
    public static final int showCustom = 2131231173;
    public static final int showHome = 2131231174;
    public static final int showTitle = 2131231175;
    public static final int situacaoPagamentoImageView = 2131231176;
    public static final int situacaoPagamentoTextView = 2131231177;
    public static final int skip = 2131231178;
    public static final int smallLabel = 2131231179;
    public static final int snackbar_action = 2131231180;
    public static final int snackbar_text = 2131231181;
    public static final int snap = 2131231182;
    public static final int snapMargins = 2131231183;
    public static final int spacer = 2131231184;
    public static final int spinner = 2131231185;
    public static final int split_action_bar = 2131231186;
    public static final int spread = 2131231187;
    public static final int spread_inside = 2131231188;
    /**
     * src_atop, src_in and src_over take 2131231189 to 2131231191. At the fifth character, a sorts
     * before i and i sorts before o.
     */
    public static final int src_atop = 2131231189;
    public static final int src_in = 2131231190;
    public static final int src_over = 2131231191;
    public static final int standard = 2131231192;
    public static final int start = 2131231193;
    public static final int statusTextView = 2131231194;
    public static final int status_bar_latest_event_content = 2131231195;
    public static final int stretch = 2131231196;
    public static final int submenuarrow = 2131231197;
    public static final int submit_area = 2131231198;
    public static final int switchWidget = 2131231199;
    /**
     * tabDots and tabMode hold 2131231200 and 2131231201. The tag_ fields follow because g sorts
     * after b at the third character.
     */
    public static final int tabDots = 2131231200;
    public static final int tabMode = 2131231201;
    public static final int tag_transition_group = 2131231202;
    public static final int tag_unhandled_key_event_manager = 2131231203;
    public static final int tag_unhandled_key_listeners = 2131231204;
    public static final int tarja_textview = 2131231205;
    public static final int telefoneEditText = 2131231206;
    public static final int telefoneTextInputLayout = 2131231207;
    /**
     * text is 2131231208 and text2 is 2131231209. The digit 2 (50) sorts ahead of every capital
     * letter, so text2 comes before textSpacerNoButtons.
     */
    public static final int text = 2131231208;
    public static final int text2 = 2131231209;
    public static final int textSpacerNoButtons = 2131231210;
    public static final int textSpacerNoTitle = 2131231211;
    public static final int textStart = 2131231212;
    public static final int textWatcher = 2131231213;
    /**
     * text_input_password_toggle sits after textWatcher and before textinput_counter because the
     * underscore (95) is between capital W (87) and lowercase i (105).
     */
    public static final int text_input_password_toggle = 2131231214;
    public static final int textinput_counter = 2131231215;
    public static final int textinput_error = 2131231216;
    public static final int textinput_helper_text = 2131231217;
    public static final int texto = 2131231218;
    public static final int textoTitulo = 2131231219;
    /**
     * time is at position 500: 2131230720 + 500 = 2131231220.
     */
    public static final int time = 2131231220;
    public static final int tipoCarroceriaTextView = 2131231221;
    public static final int tipoVeiculoTextView = 2131231222;
    public static final int title = 2131231223;
    public static final int titleDividerNoCustom = 2131231224;
    public static final int titleTextView = 2131231225;
    public static final int title_template = 2131231226;
    public static final int tituloTextView = 2131231227;
    public static final int toolbar = 2131231228;
    public static final int top = 2131231229;
    public static final int topPanel = 2131231230;
    public static final int touch_outside = 2131231231;
    /**
     * Five transition_ fields run from 2131231232 to 2131231236. A switch over these five stays
     * free of duplicate labels as long as their values stay distinct.
     */
    public static final int transition_current_scene = 2131231232;
    public static final int transition_layout_save = 2131231233;
    public static final int transition_position = 2131231234;
    public static final int transition_scene_layoutid_cache = 2131231235;
    public static final int transition_transform = 2131231236;
    public static final int ufDominioTextView = 2131231237;
    public static final int ufExpedicaoPIDTextView = 2131231238;
    public static final int ufHabilitacaoAtualTextView = 2131231239;
    public static final int uniform = 2131231240;
    public static final int unlabeled = 2131231241;
    public static final int up = 2131231242;
    public static final int useLogo = 2131231243;
    /**
     * validadeTextView holds 2131231244. The validarButton and valideTextView fields that follow
     * differ from it at the sixth character, where d, r and e decide their order.
     */
    public static final int validadeTextView = 2131231244;
    public static final int validarButton = 2131231245;
    public static final int valideTextView = 2131231246;
    public static final int veiculoTextView = 2131231247;
    public static final int veiculosRecyclerView = 2131231248;
    public static final int vertical = 2131231249;
    public static final int view_offset_helper = 2131231250;
    public static final int view_pager = 2131231251;
    public static final int vioTextView = 2131231252;
    public static final int visible = 2131231253;
    public static final int warningTextView = 2131231254;
    public static final int webViewGovBr = 2131231255;
    public static final int wide = 2131231256;
    public static final int withText = 2131231257;
    /**
     * The four wizard groups, wizard11 to wizard14, each have Container, ImageView and TextView
     * fields. The twelve fields fill 2131231258 to 2131231269, so each group's Container value is
     * 3 above the previous one's: 2131231258, 2131231261, 2131231264, 2131231267.
     */
    public static final int wizard11Container = 2131231258;
    public static final int wizard11ImageView = 2131231259;
    public static final int wizard11TextView = 2131231260;
    public static final int wizard12Container = 2131231261;
    public static final int wizard12ImageView = 2131231262;
    public static final int wizard12TextView = 2131231263;
    public static final int wizard13Container = 2131231264;
    public static final int wizard13ImageView = 2131231265;
    public static final int wizard13TextView = 2131231266;
    public static final int wizard14Container = 2131231267;
    public static final int wizard14ImageView = 2131231268;
    public static final int wizard14TextView = 2131231269;
    /**
     * wrap comes before wrap_content because it is a prefix of that name. It holds 2131231270.
     */
    public static final int wrap = 2131231270;
    /**
     * This last field's value, 2131231271, is base plus 551, which confirms there are 552
     * declarations. The next value in sequence would be 2131231272, and the largest int,
     * 2147483647, is 16252376 higher still, so more values fit without overflow.
     */
    public static final int wrap_content = 2131231271;

    /**
     * The class is final, so no subclass can add fields under this type. Every field is static, so
     * an instance made by this constructor carries no data, and the constants are read through the
     * class name without creating one.
     */
    public ViewIds() {
    }
}
