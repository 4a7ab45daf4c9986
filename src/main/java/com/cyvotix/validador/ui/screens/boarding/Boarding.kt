package com.cyvotix.validador.ui.screens.boarding

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cyvotix.validador.App
import com.cyvotix.validador.MainActivity
import com.cyvotix.validador.R
import com.cyvotix.validador.data.local.TokenManager
import com.cyvotix.validador.data.model.Passenger
import com.cyvotix.validador.data.model.PassengerCheckin
import com.cyvotix.validador.data.model.Trip
import com.cyvotix.validador.data.repository.BoardingContractRestrictionConfig
import com.cyvotix.validador.data.repository.CompanySettingsRepository
import com.cyvotix.validador.data.repository.JourneyRepository
import com.cyvotix.validador.data.repository.OfflineBoardingReadRepository
import com.cyvotix.validador.data.repository.ScheduledTripLocalRepository
import com.cyvotix.validador.data.repository.TripRepository
import com.cyvotix.validador.data.repository.ValidatorConfigCatalog
import com.cyvotix.validador.data.services.ScheduleVariantResolutionService
import com.cyvotix.validador.ui.screens.home.HomeActivity
import com.cyvotix.validador.ui.viewmodel.AuthViewModel
import com.cyvotix.validador.ui.viewmodel.AuthViewModelFactory
import com.cyvotix.validador.ui.viewmodel.BoardingOccupancyViewModel
import com.cyvotix.validador.ui.viewmodel.LineHourViewModel
import com.cyvotix.validador.ui.viewmodel.LineViewModel
import com.cyvotix.validador.ui.viewmodel.PassengerCheckinViewModel
import com.cyvotix.validador.ui.viewmodel.PassengerViewModel
import com.cyvotix.validador.ui.viewmodel.PassengerWithFaceTokenViewModel
import com.cyvotix.validador.ui.viewmodel.TripViewModel
import com.cyvotix.validador.ui.widget.EvotDialogs
import com.cyvotix.validador.utils.DateTimeHelper
import com.cyvotix.validador.utils.DevicePreferences
import com.cyvotix.validador.utils.DeviceProfile
import com.cyvotix.validador.utils.DeviceProfileDetector
import com.cyvotix.validador.utils.ble.BoardingBleOutcome
import com.cyvotix.validador.utils.ble.EvotBleMessage
import com.cyvotix.validador.utils.ble.RfidUidConverter
import com.cyvotix.validador.utils.ble.ValidatorBleProtocol
import com.cyvotix.validador.utils.boarding.BoardingCheckinProcessor
import com.cyvotix.validador.utils.boarding.BoardingDenialRecorder
import com.cyvotix.validador.utils.boarding.BoardingFeedbackSeverity
import com.cyvotix.validador.utils.boarding.BoardingInFlightRegistry
import com.cyvotix.validador.utils.boarding.BoardingNoticeCenter
import com.cyvotix.validador.utils.boarding.BoardingPassengerListBuilder
import com.cyvotix.validador.utils.boarding.BoardingStatusQueue
import com.cyvotix.validador.utils.boarding.PassengerPhotoLoader
import com.cyvotix.validador.utils.clock.ServerClock
import com.cyvotix.validador.utils.clock.ServerClockSample
import com.cyvotix.validador.utils.deviceUtilities
import com.cyvotix.validador.utils.enums.BoardingAuthorizationDecision
import com.cyvotix.validador.utils.enums.ContractMatchPolicy
import com.cyvotix.validador.utils.facepass.FaceView
import com.cyvotix.validador.utils.facepass.camera.CameraManager
import com.cyvotix.validador.utils.facepass.camera.CameraPreview
import com.cyvotix.validador.utils.facepass.camera.CameraPreviewData
import com.cyvotix.validador.utils.facepass.camera.CameraSettingActivity
import com.cyvotix.validador.utils.journey.FinishTripOutcome
import com.cyvotix.validador.utils.journey.JourneyCloseCoordinator
import com.cyvotix.validador.utils.sound.BlockedBoardingSound
import com.cyvotix.validador.utils.status.BatteryMonitor
import com.cyvotix.validador.utils.status.LocationStatusMonitor
import com.cyvotix.validador.utils.status.NetworkMonitor
import com.cyvotix.validador.utils.status.StatusIndicatorsBinder
import com.cyvotix.validador.utils.trip.TripFinishCoordinator
import com.cyvotix.validador.utils.volume.EffectiveVolumeResolver
import java.util.concurrent.Executors
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mcv.facepass.FacePassHandler
import mcv.facepass.types.FacePassFace
import mcv.facepass.types.FacePassImage
import mcv.facepass.types.FacePassTrackOptions
import com.cyvotix.validador.utils.setupFullscreen
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Boarding screen. The terminal profile identifies passengers by face, and the phone profile by
 * cards read over BLE. Both paths end in the same decision and check-in logic.
 */
class Boarding : CameraSettingActivity(), CameraManager.CameraListener {

    // --- ViewModels (factory da App) ---
    private val factory by lazy { (application as App).viewModelFactory }

    private val passengerWithFaceTokenViewModel : PassengerWithFaceTokenViewModel by viewModels { factory }
    private val boardingOccupancyViewModel : BoardingOccupancyViewModel by viewModels { factory }
    private val passengerViewModel: PassengerViewModel by viewModels { factory }
    private val passengerCheckinViewModel : PassengerCheckinViewModel by viewModels { factory }
    private val tripViewModel : TripViewModel by viewModels { factory }
    private val lineViewModel : LineViewModel by viewModels { factory }
    private val lineHourViewModel : LineHourViewModel by viewModels { factory }
    private val authViewModel: AuthViewModel by viewModels {
        AuthViewModelFactory(TokenManager(this), DevicePreferences.getInstance(this))
    }

    // --- Perfil TERMINAL: câmera embutida + FacePass (reconhecimento facial) ---
    private lateinit var cameraPreview: CameraPreview
    private lateinit var faceView: FaceView
    private var facePassHandler: FacePassHandler? = null
    val isFacePassReady = AtomicBoolean(false)
    private val isProcessing = AtomicBoolean(false)
    /**
     * A single thread runs frame processing, so frames never run in parallel.
     */
    private val faceProcessingDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val faceProcessingScope = CoroutineScope(faceProcessingDispatcher + SupervisorJob())
    private val mainScope = CoroutineScope(Dispatchers.Main)

    // --- NFC (terminal) ---
    private var nfcAdapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null

    // --- Perfil CELULAR: leitor BLE ---
    private val bleReaderClient by lazy { (application as App).bleReaderClient }
    /**
     * This is evaluated once. The setup, resume, pause and destroy paths all branch on this same
     * value.
     */
    private val isTerminalProfile: Boolean by lazy { isTerminalProfileCheck() }

    /**
     * Whether this device is detected as the HF X05 terminal profile.
     * Detects anew on every call; the result is not cached here.
     */
    private fun isTerminalProfileCheck(): Boolean = DeviceProfileDetector.detect() == DeviceProfile.HF_X05_TERMINAL

    // --- Monitores de status e central de avisos ---
    private val networkMonitor: NetworkMonitor by lazy { NetworkMonitor(this) }
    private val locationMonitor: LocationStatusMonitor by lazy { LocationStatusMonitor(this) }
    private val batteryMonitor: BatteryMonitor by lazy { BatteryMonitor(this) }
    private val noticeCenter: BoardingNoticeCenter by lazy { BoardingNoticeCenter(lifecycleScope) }

    // Fila store-and-forward: leituras vindas do leitor OFFLINE — persistidas e ACKadas ao leitor.
    private val offlineReadRepository: OfflineBoardingReadRepository by lazy {
        OfflineBoardingReadRepository((application as App).database.offlineBoardingReadDao())
    }

    // Âncora de relógio (hora real) enviada ao conectar o leitor. Uma vez por tela (sem retry).
    private val timeAnchorSent = AtomicBoolean(false)

    // Duração do balão de feedback — vem da config da empresa.
    // Default enquanto não carrega.
    private var feedbackDurationMs: Long = 4_000L
    // Limite de quadradinhos da fila de status (config da empresa).
    private var queueMaxItems: Int = 300
    // Teto de leituras offline no SQLite do tablet — acima disso NÃO persistimos/ACKamos.
    private var offlineQueueMax: Int = 500

    // Viagem atual — usada pela fila de status e pela lista de passageiros.
    private var currentTrip: Trip? = null

    // Referência persistente ao contador de embarcados
    private lateinit var boardingCounter: TextView

    // Impede processar duas identificações ao mesmo tempo.
    private val processingCheckin = AtomicBoolean(false)
    // Embarques em andamento (do início do registro até a gravação), para não registrar
    // duas vezes o mesmo passageiro na mesma viagem.
    private val boardingInFlight = BoardingInFlightRegistry()

    private val tripFinishCoordinator by lazy {
        val app = application as App
        TripFinishCoordinator(
            tripRepository = TripRepository(app.database.tripDao()),
            journeyCloseCoordinator = JourneyCloseCoordinator(
                journeyRepository = JourneyRepository(app.database.journeyDao()),
                scheduledTripLocalRepository = ScheduledTripLocalRepository(app.database.scheduledTripLocalDao())
            ),
            { app.syncService.syncNowAwait() },
            { tripId -> app.autoCloseCoordinator.onTripClosed(tripId) }
        )
    }

    override fun onCreateBase(savedInstanceState: Bundle?) {
        setupFullscreen(this)

        // The profile picks the layout. setupCommonUi runs after it because it looks up views
        // inside whichever layout was set.
        if (isTerminalProfile) {
            setupTerminalBoarding()
        } else {
            setupPhoneBoarding()
        }

        setupCommonUi()
    }

    /** Perfil TERMINAL: câmera embutida + FacePass + leitor NFC (sem BLE). */
    private fun setupTerminalBoarding() {
        setContentView(R.layout.activity_boarding)

        cameraPreview = findViewById(R.id.camera_preview)
        faceView = findViewById(R.id.face_view)


        manager         = CameraManager()
        manager.setPreviewDisplay(cameraPreview)
        manager.setListener(this)
        CameraSetting()
        App.initializeFacePassIfNeeded(this)

        setupNfc()
    }

    /**
     * Perfil CELULAR: sem câmera/NFC — o embarque vem do cartão lido pelo leitor BLE.
     */
    private fun setupPhoneBoarding() {
        setContentView(R.layout.activity_boarding_ble)
        setupBleReaderBoarding()
    }

    /** Header compartilhado — contador + navegação. */
    private fun setupCommonUi() {
        // Indicadores de status (rede · GPS · bateria · leitor BLE).
        StatusIndicatorsBinder.bind(
            activity = this,
            container = findViewById(R.id.statusIndicators),
            networkMonitor = networkMonitor,
            locationMonitor = locationMonitor,
            batteryMonitor = batteryMonitor,
            bleReaderClient = (application as App).bleReaderClientIfEnabled,
        )

        boardingCounter = findViewById(R.id.tvBoardingCounter)
        observeBoardingOccupancy()
        // Lista de passageiros do embarque (toque no banner "N Embarcados").
        findViewById<View>(R.id.boardingCounterBlock).setOnClickListener { showPassengerList() }
        findViewById<View>(R.id.btnBack).setOnClickListener { navigateToHome() }
        // All trip-ending logic stays in Boarding; this only forwards the call.
        findViewById<View>(R.id.btnFinishTrip).setOnClickListener { confirmFinishTrip() }
        observeCurrentTrip()
        observeNotices()
        loadFeedbackDuration()
    }

    /**
     * Observa a viagem atual e exibe a linha e o horário dela.
     */
    private fun observeCurrentTrip() {
        val tvLineName: TextView = findViewById(R.id.tvLineName)
        val tvTripTime: TextView = findViewById(R.id.tvTripTime)

        val currentTripLive = tripViewModel.currentTrip
        currentTripLive.observe(this) { trip ->
            currentTrip = trip
            // Restaura a fila de status desta viagem.
            trip?.let { renderQueue(BoardingStatusQueue.forTrip(it.mobileTripId.toString())) }
            trip?.lineId?.let { lineViewModel.getLineById(it) }
            trip?.lineHourId?.let { lineHourId ->
                if (lineHourId == -1) {
                    tvTripTime.text = "Horário Extra"
                    tvTripTime.visibility = View.VISIBLE
                } else {
                    lineHourViewModel.getLineHourById(lineHourId)
                }
            }
        }

        // Exibe o nome da linha em uma viagem aberta.
        lineViewModel.line.observe(this) { currentLine ->
            // A null line leaves the view's text and visibility untouched rather than
            // hiding it.
            currentLine?.let {
                tvLineName.text = it.title
                tvLineName.visibility = View.VISIBLE
            }
        }

        // Exibe o horário da linha em uma viagem aberta.
        lineHourViewModel.lineHour.observe(this) { currentLineHour ->
            // Hour and minute are zero-padded: 7 and 5 give "Partida: 07:05". A null hour
            // leaves the view unchanged.
            currentLineHour?.let { hour ->
                tvTripTime.text = String.format("Partida: %02d:%02d", hour.departureHour, hour.departureMinute)
                tvTripTime.visibility = View.VISIBLE
            }
        }
    }

    /** Carrega a duração do balão e os limites das filas da config da empresa. */
    private fun loadFeedbackDuration() {
        lifecycleScope.launch {
            val dao = (application as App).database.companySettingDao()
            val settings = CompanySettingsRepository(dao)
            // The seconds setting is multiplied by 1000L, so the result is a Long. Example: 4
            // gives 4_000 ms. Until this coroutine finishes, the field defaults are in effect.
            feedbackDurationMs = settings.getInt("boarding.feedbackDurationSeconds") * 1000L
            queueMaxItems = settings.getInt("boarding.queueMaxItems")
            offlineQueueMax = settings.getInt("boarding.offlineQueueMax")
        }
    }

    /** Observa o contador de embarcados. */
    private fun observeBoardingOccupancy() {
        boardingOccupancyViewModel.occupancy.observe(this) { occupancy ->
            boardingCounter.text = occupancy.boarded.toString()
        }
    }

    /**
     * Lista quem embarcou/foi negado nesta viagem (toque no banner "N Embarcados").
     * Coleta no IO os checkins e as negações, deixa o builder montar os itens e
     * renderiza num diálogo com rolagem.
     */
    private fun showPassengerList() {
        val trip = currentTrip ?: return
        lifecycleScope.launch {
            val items = loadPassengerListItems(trip)
            // The activity can close while the IO load runs. Showing a dialog on a finishing
            // activity is skipped.
            if (isFinishing || isDestroyed) return@launch
            renderPassengerListDialog(items)
        }
    }

    /** IO: junta checkins/negados da viagem e resolve o nome dos passageiros citados nas negações. */
    private suspend fun loadPassengerListItems(trip: Trip): List<BoardingPassengerListBuilder.Item> =
        withContext(Dispatchers.IO) {
            val db = (application as App).database
            val rows = db.passengerCheckinsDao().getTripCheckinRows(trip.mobileTripId)
            val denials = db.boardingDenialEventDao().getByTrip(trip.mobileTripId.toLong())
            // passengerRef vem como "id" ou "id|..." — o prefixo é o id do passageiro.
            val deniedPassengerIds = denials
                .mapNotNull { e ->
                    e.passengerRef?.substringBefore('|')?.trim()?.toIntOrNull()
                }
                .distinct()
            val names = HashMap<Int, String>()
            for (id in deniedPassengerIds) {
                // Ids with no matching passenger are left out of the map.
                db.passengerDao().getPassengerById(id)?.let { names[id] = it.fullName }
            }
            BoardingPassengerListBuilder.build(
                checkins = rows.map {
                    BoardingPassengerListBuilder.CheckinRow(
                        it.passengerId, it.passengerName, it.nfcIdentifier, it.statusId, it.dateTime
                    )
                },
                denials = denials.map {
                    BoardingPassengerListBuilder.DenialRow(it.reasonCode, it.passengerRef, it.occurredUtc)
                },
                passengerNameById = names
            )
        }

    private fun renderPassengerListDialog(items: List<BoardingPassengerListBuilder.Item>) {
        val view = layoutInflater.inflate(R.layout.dialog_boarding_passengers, null)
        val container = view.findViewById<LinearLayout>(R.id.passengersContainer)
        val empty = view.findViewById<TextView>(R.id.tvPassengersEmpty)
        if (items.isEmpty()) {
            view.findViewById<View>(R.id.passengersScroll).visibility = View.GONE
            empty.visibility = View.VISIBLE
        } else {
            items.forEach { container.addView(buildPassengerRow(it, container)) }
        }
        // Both OK and ALERTA rows count as aboard. Only NEGADO rows are excluded.
        val aboard = items.count { it.outcome != BoardingPassengerListBuilder.Outcome.NEGADO }
        EvotDialogs.content(this, "Passageiros ($aboard embarcados)", view)
    }

    private fun buildPassengerRow(item: BoardingPassengerListBuilder.Item, parent: LinearLayout): View {
        val row = layoutInflater.inflate(R.layout.item_boarding_passenger, parent, false)
        // Status pelo MESMO esquema de cor e glifo da fila.
        val tone = when (item.outcome) {
            BoardingPassengerListBuilder.Outcome.OK -> BoardingFeedbackSeverity.OK
            BoardingPassengerListBuilder.Outcome.ALERTA -> BoardingFeedbackSeverity.WARNING
            BoardingPassengerListBuilder.Outcome.NEGADO -> BoardingFeedbackSeverity.BLOCKED
        }
        val badge = row.findViewById<TextView>(R.id.tvItemOutcome)
        badge.text = when (tone) {
            BoardingFeedbackSeverity.OK -> "✓"
            BoardingFeedbackSeverity.WARNING -> "!"
            BoardingFeedbackSeverity.BLOCKED -> "✕"
        }
        badge.setTextColor(onFeedbackTextColor(tone))
        val dp = badge.resources.displayMetrics.density
        badge.background = GradientDrawable().apply {
            cornerRadius = 6 * dp
            setColor(severityColor(tone))
        }
        row.findViewById<TextView>(R.id.tvItemName).text = item.displayName
        row.findViewById<TextView>(R.id.tvItemNote).text = item.note
        row.findViewById<TextView>(R.id.tvItemTime).text = item.timeLabel
        return row
    }

    /**
     * Exibe os avisos da central: o feedback de embarque em tela cheia na cor do desfecho;
     * os demais avisos no layout normal.
     */
    private fun observeNotices() {
        val root: View? = findViewById(R.id.rootBoarding)
        val noticeContainer = findViewById<FrameLayout>(R.id.noticeContainer)
        val noticeContent = findViewById<View>(R.id.noticeContent)
        val waitingContainer = findViewById<View>(R.id.waitingContainer)
        val ivPhoto = findViewById<ImageView>(R.id.ivFeedbackPhoto)
        val tvName = findViewById<TextView>(R.id.tvFeedbackName)
        val tvStatus = findViewById<TextView>(R.id.tvFeedbackText)
        // Textos do cabeçalho que acompanham a cor da tela cheia.
        val hudFrames = listOfNotNull<TextView>(
            findViewById(R.id.tvTripTime), findViewById(R.id.tvLineName),
            findViewById(R.id.tvBoardingCounter),
            findViewById(R.id.tvQueueFirst), findViewById(R.id.tvQueueLast),
        )
        // Cores originais (layout) pra restaurar ao sair da tela cheia.
        val frameColors = hudFrames.map { it.textColors }

        // Volta ao fundo e às cores de texto originais da tela.
        fun restoreThemeSurfaces() {
            root?.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_screen))
            noticeContainer.setBackgroundColor(Color.TRANSPARENT)
            hudFrames.forEachIndexed { i, tv -> tv.setTextColor(frameColors[i]) }
        }

        lifecycleScope.launch {
            noticeCenter.current.collect { notice ->
                // A null notice means nothing to show: the waiting view returns and theme surfaces go back
                // to their original colours.
                if (notice == null) {
                    noticeContent.visibility = View.GONE
                    waitingContainer?.visibility = View.VISIBLE
                    restoreThemeSurfaces()
                    return@collect
                }
                waitingContainer?.visibility = View.GONE
                noticeContent.visibility = View.VISIBLE
                // Notices without a FeedbackPayload are plain text notices and take the
                // neutral branch below.
                val feedback = notice.payload as? FeedbackPayload
                if (feedback != null) {
                    val passenger = feedback.passenger
                    if (passenger != null) {
                        PassengerPhotoLoader.load(this@Boarding, ivPhoto, passenger.photoUrl)
                        tvName.text = passenger.fullName
                    } else {
                        ivPhoto.setImageResource(R.drawable.icon_scanface)
                        tvName.text = "Desconhecido"
                    }
                    tvStatus.text = feedback.decision.statusLabel
                    val background = severityColor(feedback.decision.severity)
                    // The severity background goes on root when present, otherwise on the
                    // container.
                    if (root != null) root.setBackgroundColor(background) else noticeContainer.setBackgroundColor(background)
                    val foreground = onFeedbackTextColor(feedback.decision.severity)
                    tvName.setTextColor(foreground)
                    tvStatus.setTextColor(foreground)
                    // Views in hudFrames take the same foreground so they stay readable over
                    // the severity colour.
                    hudFrames.forEach { it.setTextColor(foreground) }
                } else {
                    // Restore first so colours left by an earlier feedback notice don't
                    // persist; the scrim background is applied after.
                    restoreThemeSurfaces()
                    ivPhoto.setImageResource(R.drawable.evot_symbol)
                    tvName.text = ""
                    tvStatus.text = notice.text
                    tvName.setTextColor(ContextCompat.getColor(this@Boarding, R.color.white))
                    tvStatus.setTextColor(ContextCompat.getColor(this@Boarding, R.color.white))
                    noticeContainer.setBackgroundColor(ContextCompat.getColor(this@Boarding, R.color.status_bar_scrim))
                }
            }
        }
    }

    /** Cor SÓLIDA de fundo da tela cheia de feedback, por tom. */
    private fun severityColor(severity: BoardingFeedbackSeverity): Int = ContextCompat.getColor(
        this,
        when (severity) {
            BoardingFeedbackSeverity.OK -> R.color.feedback_fs_ok
            BoardingFeedbackSeverity.WARNING -> R.color.feedback_fs_warn
            BoardingFeedbackSeverity.BLOCKED -> R.color.feedback_fs_blocked
        }
    )

    /** Cor do texto sobre a cor de fundo de cada tom. */
    private fun onFeedbackTextColor(severity: BoardingFeedbackSeverity): Int = ContextCompat.getColor(
        this,
        if (severity == BoardingFeedbackSeverity.WARNING) R.color.text_on_feedback_warn else R.color.text_on_feedback
    )

    /**
     * Exibe o feedback do resultado do embarque via a central de avisos (tela cheia)
     * e acrescenta a severity na fila de status da viagem.
     */
    private fun showFeedback(passenger: Passenger?, decision: BoardingCheckinProcessor.Decision) {
        // Bloqueio (embarque NÃO aceito): dois bips curtos. OK/aviso seguem silenciosos.
        if (decision.severity == BoardingFeedbackSeverity.BLOCKED) {
            val volume = DevicePreferences.getInstance(this).blockedBeepVolume
            lifecycleScope.launch { BlockedBoardingSound.playDoubleBeep(this@Boarding, volume) }
        }
        // Quadradinho colorido na fila de status.
        currentTrip?.let { trip ->
            renderQueue(BoardingStatusQueue.append(trip.mobileTripId.toString(), decision.severity, queueMaxItems))
        }
        // Boarding feedback is posted with priority 100 and a fixed id. The offline-reads notice
        // uses priority 10.
        noticeCenter.post(
            BoardingNoticeCenter.BoardingNotice(
                id = FEEDBACK_NOTICE_ID,
                priority = 100,
                text = decision.statusLabel,
                payload = FeedbackPayload(passenger, decision),
                durationMs = feedbackDurationMs
            )
        )
    }

    /**
     * Renderiza a FILA de status como quadradinhos coloridos (mais recente à direita,
     * rolagem pra o final). Cada quadradinho é uma leitura; a cor = severity do embarque.
     * Esconde a faixa se vazia.
     */
    private fun renderQueue(queue: List<BoardingFeedbackSeverity>) {
        // This returns early on layouts that have no queue section.
        val section = findViewById<View>(R.id.queueSection) ?: return
        val container = findViewById<LinearLayout>(R.id.queueContainer)
        val scroll = findViewById<HorizontalScrollView>(R.id.queueScroll)
        if (queue.isEmpty()) {
            section.visibility = View.GONE
            return
        }
        section.visibility = View.VISIBLE
        container.removeAllViews()
        val dp = resources.displayMetrics.density
        for (severity in queue) {
            container.addView(buildQueueSquare(severity, dp))
        }
        // The scroll is posted so it runs after the new squares are laid out. Before layout, the
        // content width is not yet known.
        scroll.post { scroll.fullScroll(View.FOCUS_RIGHT) } // novo quadradinho à vista
    }

    /** Um quadradinho colorido (cor = severity) com o glifo do desfecho. */
    private fun buildQueueSquare(severity: BoardingFeedbackSeverity, dp: Float): TextView {
        val size = (28 * dp).toInt()
        return TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(size, size).apply { marginEnd = (8 * dp).toInt() }
            gravity = android.view.Gravity.CENTER
            textSize = 14f; setTypeface(null, Typeface.BOLD)
            includeFontPadding = false
            text = when (severity) {
                BoardingFeedbackSeverity.OK -> "✓"
                BoardingFeedbackSeverity.WARNING -> "!"
                BoardingFeedbackSeverity.BLOCKED -> "✕"
            }
            setTextColor(onFeedbackTextColor(severity))
            background = GradientDrawable().apply {
                cornerRadius = 6 * dp
                setColor(severityColor(severity))
                setStroke((1 * dp).toInt(), ContextCompat.getColor(context, R.color.divider))
            }
        }
    }

    /**
     * Decide o embarque de um passageiro identificado (cartão ou facial): verifica se
     * já embarcou, aplica a barreira de contrato ([ContractMatchPolicy]), registra o
     * check-in e/ou a negação e mostra o feedback.
     */
    private suspend fun handleIdentifiedPassenger(passenger: Passenger, openTrip: Trip) {
        // Ignora identificações que chegam enquanto outra ainda está sendo processada.
        if (processingCheckin.getAndSet(true)) return
        // Only one identification is decided at a time: getAndSet lets the first caller through
        // and returns early for any that arrive while it runs. Dropped reads get no feedback at
        // all. The finally block always resets the flag, even when the decision throws.
        try {
            val decision = run {
                // Embarque em andamento (memória) ou já gravado nesta viagem.
                val alreadyBoarded =
                    boardingInFlight.isInFlight(passenger.id, openTrip.mobileTripId) ||
                        passengerCheckinViewModel.hasBoardingForPassengerInTrip(
                            passenger.id, openTrip.mobileTripId
                        )
                // Barreira de contrato (contrato da linha da viagem × contrato do passageiro).
                val authorizationDecision = evaluateContractMatch(passenger, openTrip)
                val result = BoardingCheckinProcessor.decide(
                    alreadyBoarded = alreadyBoarded,
                    passengerStatusCode = passenger.status,
                    contractDecision = authorizationDecision
                )

                // The passenger is marked in flight before the check-in is written, because the
                // write finishes later in a coroutine. A second read for the same passenger and
                // trip in that window then counts as already boarded. The mark is cleared in
                // persistCheckin's finally block, or in one of the catch blocks if the write
                // fails.
                if (result.registerCheckin) {
                    if (result.boards) boardingInFlight.markStarted(passenger.id, openTrip.mobileTripId)
                    try {
                        registerCheckin(passenger, openTrip, result)
                    } catch (e: Exception) {
                        // Falha síncrona no registro: desmarca pra não deixar a passagem travada.
                        boardingInFlight.markFinished(passenger.id, openTrip.mobileTripId)
                        // The exception is rethrown after the mark is cleared, so the reader
                        // signal and the on-screen feedback below are skipped for this read. The
                        // outer finally block still releases processingCheckin.
                        throw e
                    }
                }
                // Log de negados. O texto cru só é guardado quando o motivo é OUTRO.
                result.denialReasonCode?.let {
                    BoardingDenialRecorder.record(
                        applicationContext, it, passenger.id.toString(),
                        openTrip.id?.toLong(), openTrip.mobileTripId.toLong(),
                        if (it == "OUTRO") result.denialRawReason else null
                    )
                }
                result
            }

            // Sinaliza o leitor em TODO desfecho, além da tela.
            signalReaderFeedback(decision)
            showFeedback(passenger, decision)
        } finally {
            processingCheckin.set(false)
            // This re-enables face recognition. processFrame turns it off just before calling
            // processFacialIdentification.
            isFacePassReady.set(true) // reabilita o reconhecimento facial (terminal)
        }
    }

    /**
     * Deriva o contrato (linha da viagem aberta; fallback no do passageiro) e roda a
     * barreira de contrato ([ContractMatchPolicy]) com a flag de enforcement por contrato.
     */
    private suspend fun evaluateContractMatch(
        passenger: Passenger,
        openTrip: Trip
    ): BoardingAuthorizationDecision {
        val db = (application as App).database
        // tripContractId stays null when the trip has no lineId or the line is not found. The
        // policy below then receives null for the trip side.
        val tripContractId = openTrip.lineId?.let { db.lineDao().getLineById(it)?.contractId }
        val contractId = tripContractId ?: passenger.contractId
        // The fallback contract only chooses which contract's enforcement flag is read. If neither
        // the trip nor the passenger has a contract, enforcement is false.
        val enforce = contractId?.let {
            // Function reference to ContractConfigurationDao.getByContractAndType,
            // used when enforcing a contract match.
            // Forwards straight to the DAO; null means no configuration exists for this subscription and
            // type pair.
            BoardingContractRestrictionConfig.isEnforced(it, db.contractConfigurationDao()::getByContractAndType)
        } ?: false
        // The policy gets the passenger's contract and the trip line's contract separately, not
        // the merged contractId.
        return ContractMatchPolicy.evaluate(passenger.contractId, tripContractId, enforce)
    }

    /**
     * Sinaliza o desfecho da leitura no leitor.
     */
    private fun signalReaderFeedback(decision: BoardingCheckinProcessor.Decision) {
        // Volume: default do catálogo com o override do operador.
        val validatorVolume = EffectiveVolumeResolver.resolve(
            contractVolume = ValidatorConfigCatalog.INT_DEFAULTS.getValue("validator.volume"),
            localOverride = DevicePreferences.getInstance(this).validatorVolumeOverride,
        )
        lifecycleScope.launch {
            val access = (application as App).accessOutput
            access.signalAccess(decision.bleOutcome, validatorVolume)
                .onFailure { Log.w("Boarding", "Falha ao sinalizar desfecho no leitor", it) }
        }
    }

    /**
     * Grava o check-in (usado pelos dois caminhos — cartão e facial) com a hora da
     * passagem ([tappedAt]) e a amostra do relógio do servidor. Captura a localização
     * com callbacks; sem posição, grava sem coordenadas.
     */
    private fun registerCheckin(passenger: Passenger, openTrip: Trip, decision: BoardingCheckinProcessor.Decision) {
        // The tap time and the server clock sample are taken before the location request. The
        // record therefore carries the moment of the tap, not the moment GPS answers.
        val tappedAt = DateTimeHelper.getCurrentIsoUtcDateTime()
        // offset+idade do relógio do servidor no momento da passagem
        val clockSample = ServerClock.current(DevicePreferences.getInstance(this))
        // Both callbacks persist the check-in. Only the position differs: a failure writes latLong
        // = null.
        deviceUtilities.LocationUtils.getLatLngString(
            context = this,
            onSuccess = { latLong ->
                persistCheckin(passenger, openTrip, decision, latLong, tappedAt, clockSample)
            },
            // GPS indisponível: o check-in SAI mesmo assim, sem coordenadas (latLong = null).
            onFailure = { error ->
                Log.w("CHECKIN", "Embarque registrado SEM posição: ${error.message}")
                persistCheckin(passenger, openTrip, decision, null, tappedAt, clockSample)
            },
        )
    }

    /** Mapeia desfecho → status persistido e grava o check-in (com a posição já resolvida). */
    private fun persistCheckin(
        passenger: Passenger,
        openTrip: Trip,
        decision: BoardingCheckinProcessor.Decision,
        latLong: String?,
        tappedAt: String,
        clockSample: ServerClockSample?,
    ) {
        // This catch covers building the record. The inner try/finally covers the asynchronous
        // save. Each path clears the in-flight mark exactly once.
        try {

            val identifier = passenger.nfcIdentifier ?: ""
            val statusId = decision.persistedStatusId
            val boardingRecord = PassengerCheckin(
                passengerId = passenger.id,
                mobileTripId = openTrip.mobileTripId,
                lineId = openTrip.lineId ?: 0,
                tripId = openTrip.id ?: 0,
                androidId = openTrip.androidId ?: DevicePreferences.getInstance(this).androidId.orEmpty(),
                nfcIdentifier = identifier,
                dateTime = tappedAt,  // data da passagem, não o agora
                statusId = statusId,
                latLong = latLong,
                clockOffsetMs = clockSample?.offsetMsAsInt,
                clockOffsetAgeSeconds = clockSample?.let { ServerClock.ageSeconds(it) },
                clockOffsetSource = clockSample?.source,
            )

            lifecycleScope.launch {
                try {

                    passengerCheckinViewModel.addCheckin(boardingRecord)
                    Log.d("CHECKIN", "Check-in registrado: passageiro ${passenger.id}, desfecho ${decision.severity}")
                } catch (e: Exception) {
                    Log.e("CHECKIN", "Erro ao salvar check-in", e)
                } finally {
                    // Gravação concluída (ou falhou) — libera o inFlight.
                    boardingInFlight.markFinished(passenger.id, openTrip.mobileTripId)
                }
            }
        } catch (e: Exception) {
            Log.e("CHECKIN", "Erro ao criar checkin", e)
            // Não gravou nada — libera o inFlight.
            boardingInFlight.markFinished(passenger.id, openTrip.mobileTripId)
        }
    }

    // ========== LEITOR BLE ==========

    // MAC do leitor conectado (informado ao conectar).
    private var connectedReaderMac: String? = null

    /** Conecta o leitor e consome os eventos para o resto da vida da tela. */
    private fun setupBleReaderBoarding() {
        lifecycleScope.launch {
            // A successful connect sends the time anchor with no MAC. A later HELLO message
            // supplies the MAC.
            bleReaderClient.connect().onSuccess { onReaderConnected(null) }
            // collect suspends for as long as lifecycleScope lives and handles messages one after
            // another. A slow handler delays every message behind it.
            bleReaderClient.messages.collect { message ->
                // Messages matching no branch are ignored.
                when {
                    message.event == "connected" -> onReaderConnected(message.mac)

                    // Clearing timeAnchorSent means the next connection starts with it false.
                    message.event == "disconnected" -> timeAnchorSent.set(false)

                    // Validação que o hardware executou offline;
                    // verificada antes de `isAccessRequest`.
                    message.isOfflineAccessRequest -> handleOfflineRead(message)

                    message.isAccessRequest -> {
                        // A missing or unconvertible UID is logged and the message dropped;
                        // the !! throws inside this try.
                        val candidateIdentifiers = try {
                            RfidUidConverter.candidateIdentifiers(message.uid!!)
                        } catch (e: Exception) {
                            Log.w("BoardingBle", "UID inválido do leitor: ${message.uid}")
                            return@collect
                        }
                        // An empty candidate list is ignored without feedback.
                        if (candidateIdentifiers.isNotEmpty()) {
                            handleBleCardRead(candidateIdentifiers)
                        }
                    }
                }
            }
        }
    }

    /**
     * Leitor (re)conectou: guarda o MAC e envia a âncora de relógio (hora real), uma vez.
     */
    internal suspend fun onReaderConnected(mac: String?) {
        // A blank or null MAC keeps the previously known MAC.
        mac?.takeIf { it.isNotBlank() }?.let { connectedReaderMac = it }
        // getAndSet means only the first connection on this screen sends the anchor. If that send
        // fails, it is not retried.
        if (timeAnchorSent.getAndSet(true)) return
        val nowEpochSeconds = System.currentTimeMillis() / 1000
        val bleSender = (application as App).bleSender
        val anchorFrame = ValidatorBleProtocol.timeAnchor(nowEpochSeconds)
        bleSender.send(anchorFrame)
            .onFailure { Log.w("BoardingBle", "Falha ao enviar âncora de relógio ao leitor", it) }
    }

    /**
     * Leitura OFFLINE (store-and-forward): persiste, ACKa ao leitor e, se a leitura
     * é nova, avisa o operador das passagens pendentes.
     */
    internal suspend fun handleOfflineRead(message: EvotBleMessage) {
        // A read without seq or uid is dropped without persisting or ACKing it.
        val seq = message.seq ?: return
        val uid = message.uid ?: return
        // MAC da mensagem; senão o do leitor conectado; senão o do leitor pareado.
        val mac = message.mac?.takeIf { it.isNotBlank() }
            ?: connectedReaderMac
            ?: bleReaderClient.pairedReaderAddress()
        if (mac.isNullOrBlank()) {
            Log.w("BoardingBle", "Sem MAC do leitor — não persiste/ACKa seq=$seq (firmware reenvia)")
            return
        }
        val repository = offlineReadRepository
        // Teto da fila offline: acima dele não persistimos nem ACKamos.
        if (repository.pendingCount() >= offlineQueueMax) {
            Log.w(
                "BoardingBle",
                "Fila offline no teto ($offlineQueueMax) — não persiste/ACKa seq=$seq"
            )
            return
        }
        // The read is persisted before any ACK is sent. This keeps the rule that a read ACKed to
        // the reader has always been stored first.
        val recordResult = try {
            repository.record(
                readerMac = mac,
                seq = seq,
                uidHex = uid,
                capturedEpoch = message.readEpoch,
                receivedUtc = DateTimeHelper.getCurrentIsoUtcDateTime(),
            )
        } catch (e: Exception) {
            // Se persistir falhou, NÃO ACKa.
            Log.e("BoardingBle", "Falha ao persistir leitura offline seq=$seq — sem ACK (firmware reenvia)", e)
            return
        }
        // Frames de ACK ao leitor, conforme o firmware.
        val prefs = DevicePreferences.getInstance(this)
        // ACKs are sent even when the read was already stored (a non-NEW result). A failed send is
        // only logged, and the stored row stays.
        for (frame in ValidatorBleProtocol.ackFrames(seq, prefs.bleReaderFirmware)) {
            val bleSender = (application as App).bleSender
            bleSender.send(frame)
                .onFailure { Log.w("BoardingBle", "Falha ao enviar ACK seq=$seq ao leitor", it) }
        }
        // Only a newly stored read triggers the pending-reads notice. A duplicate does not post it
        // again.
        if (recordResult != OfflineBoardingReadRepository.RecordResult.NEW) return
        notifyOfflineReadsDrained()
    }

    /** Avisa o operador quantas leituras offline estão pendentes (se houver). */
    private suspend fun notifyOfflineReadsDrained() {
        val pending = offlineReadRepository.pendingCount()
        if (pending <= 0) return
        noticeCenter.post(
            BoardingNoticeCenter.BoardingNotice(
                id = OFFLINE_READS_NOTICE_ID,
                priority = 10,
                text = "$pending passagem(ns) capturada(s) pelo leitor enquanto sem conexão. " +
                    "Confirme se devem entrar nesta viagem.",
                durationMs = 6_000L,
                payload = null,
            )
        )
    }

    /**
     * Cartão lido pelo leitor BLE: resolve passageiro e viagem aberta e decide o embarque.
     * Cartão não cadastrado e passageiro sem viagem aberta são registrados como negados.
     */
    internal suspend fun handleBleCardRead(candidateIdentifiers: List<String>) {
        // The first candidate is the identifier recorded for an unknown card. The passenger lookup
        // tries the candidates in list order, and the first match wins.
        val uid = candidateIdentifiers.first()
        val (passenger, openTrip) = withContext(Dispatchers.IO) {
            var resolvedPassenger: Passenger? = null
            // Candidates are tried in list order and the first match stops the loop, so later forms are
            // never looked up.
            for (cardNumber in candidateIdentifiers) {
                resolvedPassenger = passengerViewModel.getPassengerByNfcIdentifier(cardNumber)
                if (resolvedPassenger != null) {
                    break
                }
            }
            // The current trip is fetched even when no passenger matched, so the result can be (null,
            // trip).
            val tripRepository = TripRepository((application as App).database.tripDao())
            resolvedPassenger to tripRepository.getCurrentTrip()
        }
        when {
            passenger == null -> {
                Log.w("BoardingBle", "Cartão não cadastrado (candidatos: $candidateIdentifiers)")
                val decision = BoardingCheckinProcessor.unknownCard()
                // Tentativa de cartão desconhecido — registra pelo identificador lido.
                BoardingDenialRecorder.record(
                    applicationContext, "NAO_CADASTRADO", uid,
                    openTrip?.id?.toLong(), openTrip?.mobileTripId?.toLong()
                )
                signalReaderFeedback(decision)
                showFeedback(null, decision)
            }
            openTrip != null -> {
                handleIdentifiedPassenger(passenger, openTrip)
            }
            else -> {
                BoardingDenialRecorder.record(
                    applicationContext, "SEM_VIAGEM_ABERTA", passenger.id.toString(), null, null
                )
                val decision = BoardingCheckinProcessor.Decision(
                    BoardingFeedbackSeverity.BLOCKED,
                    "Sem viagem aberta",
                    BoardingBleOutcome.DENIED,
                    false,
                )
                signalReaderFeedback(decision)
                showFeedback(passenger, decision)
            }
        }
    }

    private fun confirmFinishTrip() {
        EvotDialogs.confirm(
            this,
            title = "Finalizar Viagem",
            message = "Deseja realmente encerrar a viagem atual?",
            positiveText = "Finalizar viagem",
            kind = EvotDialogs.Kind.DESTRUCTIVE
        ) { getLocationAndFinishTrip() }
    }

    private fun getLocationAndFinishTrip() {
        // Unlike a check-in, finishing the trip requires a position. On failure the operator can
        // only retry, and nothing is sent.
        deviceUtilities.LocationUtils.getLatLngString(
            context = this,
            onSuccess = { latLong ->
                finishTripViaCoordinator(DateTimeHelper.getCurrentIsoUtcDateTime(), latLong)
            },
            onFailure = { error ->
                EvotDialogs.retry(
                    this,
                    title = "Erro de Localização",
                    message = "Não foi possível obter sua localização. Erro: ${error.localizedMessage}",
                    onRetry = { getLocationAndFinishTrip() }
                )
            }
        )
    }

    private fun finishTripViaCoordinator(endTripGmt: String, endLocation: String) {
        val progressDialog = EvotDialogs.progress(
            this,
            title = "Encerrando viagem",
            message = "Sincronizando os dados da viagem com o servidor..."
        )
        lifecycleScope.launch {
            val endTripGmtFinal = DateTimeHelper.getCurrentIsoUtcDateTime()
            // data local do encerramento
            val todayLocalDate = ScheduleVariantResolutionService.toLocalDate(endTripGmtFinal)
            // endTripGmt is the time taken when the location was obtained. endTripGmtFinal is
            // taken again here, after the progress dialog opened.
            val outcome = tripFinishCoordinator.finish(endTripGmt, endLocation, endTripGmtFinal, todayLocalDate)
            progressDialog.dismiss()
            // The queue is cleared whatever the outcome was.
            BoardingStatusQueue.clear() // saiu do embarque: a fila não vale pra próxima viagem
            // LOGOUT ends the session and goes to MainActivity. Every other outcome goes to
            // HomeActivity. The screen finishes in both cases.
            when (outcome) {
                FinishTripOutcome.LOGOUT -> {
                    authViewModel.logout()
                    startActivity(Intent(this@Boarding, MainActivity::class.java))
                }

                else -> {
                    startActivity(Intent(this@Boarding, HomeActivity::class.java))
                }
            }
            finish()
        }
    }

    private fun navigateToHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    companion object {
        private const val FEEDBACK_NOTICE_ID = "checkin-feedback"

        private const val OFFLINE_READS_NOTICE_ID = "offline-reads-drained"
    }

    // --- Estado do balão de feedback: passageiro + decisão ---
    private data class FeedbackPayload(
        val passenger: Passenger?,
        val decision: BoardingCheckinProcessor.Decision
    )

    private data class RecognizeData(
        val message: ByteArray,
        val trackOpt: Array<FacePassTrackOptions>
    )

    override fun onResume() {
        super.onResume()
        // Câmera + NFC são exclusivos do perfil TERMINAL.
        if (isTerminalProfile) {
            openCamera()
            // Foreground dispatch must only be active while the activity is resumed. onPause turns
            // it off. Without a pendingIntent (NFC missing or off at setup) it stays off.
            pendingIntent?.let { nfcAdapter?.enableForegroundDispatch(this, it, null, null) }
        }

        networkMonitor.start()
        locationMonitor.start()
        batteryMonitor.start()

    }

    override fun onPause() {
        super.onPause()
        // manager is created only in the terminal profile. isTerminalProfile is lazy, so it is
        // evaluated once and guards every later use of manager.
        if (isTerminalProfile) {
            manager.release()
            nfcAdapter?.disableForegroundDispatch(this)
        }
        networkMonitor.stop()
        locationMonitor.stop()
        batteryMonitor.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is cancelled before the executor is closed, so no queued frame work starts on
        // a closed dispatcher.
        faceProcessingScope.cancel()
        faceProcessingDispatcher.close()
        mainScope.cancel()
        if (isTerminalProfile) manager.finalRelease()
    }

    // --- CameraListener: um frame por vez no processamento facial ---

    override fun onPictureTaken(cameraPreviewData: CameraPreviewData) {
        // Frames are skipped until FacePass is initialized. While one frame is being processed,
        // later frames are dropped rather than queued.
        val facePassHandler = App.facePassHandler ?: return
        if (isProcessing.getAndSet(true)) return

        faceProcessingScope.launch {
            try {
                if (isActive) {
                    processFrame(facePassHandler, cameraPreviewData)
                }
            } catch (e: Exception) {
                Log.e("FaceProcessing", "Erro na coroutine de processamento", e)
            } finally {
                // The flag is released even if processing throws, so the next frame can be
                // accepted.
                isProcessing.set(false)
            }
        }
    }

    private suspend fun processFrame(facePassHandler: FacePassHandler, data: CameraPreviewData) {
        val result = facePassHandler.feedFrame(
            FacePassImage(data.nv21Data, data.width, data.height, cameraRotation, 0)
        )

        // Once mainScope is cancelled in onDestroy, frames only clear the overlay and stop there.
        if (result == null || result.faceList.isEmpty() || !mainScope.isActive) {
            withContext(Dispatchers.Main) { faceView.visibility = View.GONE; faceView.clear() }
            return
        }
        withContext(Dispatchers.Main) { showFacePassFace(result.faceList) }

        val message = result.message
        // An empty message means nothing goes to recognition. Only the overlay is drawn for that
        // frame.
        if (message.isEmpty()) return
        val trackOpts = result.faceList.map { f ->
            FacePassTrackOptions(f.trackId, 60f, 80f, 85f, -1f)
        }.toTypedArray()
        val recogResult = facePassHandler.recognize("facex_face", message, 1 , *trackOpts)
        val face = recogResult?.firstOrNull()?.firstOrNull() ?: return
        // Any recognitionState other than 0 ends processing for this frame without an
        // identification.
        if (face.recognitionState != 0) return
        // ISO-8859-1 maps each byte to exactly one char, so the token bytes convert without loss.
        // The result is the key used for the lookup.
        val faceToken = String(face.faceToken, Charsets.ISO_8859_1)
        // Recognition is turned off here, before the passenger lookup. handleIdentifiedPassenger
        // turns it back on in its finally block.
        isFacePassReady.set(false)
        processFacialIdentification(faceToken)
    }

    private suspend fun processFacialIdentification(faceToken: String) {
        // IO: face token → passageiro, e a viagem aberta; a decisão roda na Main.
        val (passenger, openTrip) = withContext(Dispatchers.IO) {
            val id = passengerWithFaceTokenViewModel.getByFaceToken(faceToken)?.passengerId
            val found = id?.let { passengerViewModel.getPassengerById(it) }
            val tripDao = (application as App).database.tripDao()
            val openTrip = TripRepository(tripDao).getCurrentTrip()
            found to openTrip
        }
        withContext(Dispatchers.Main) {
            // An unknown face is not an error: recognition is re-armed so the next attempt can run.
            if (passenger == null) {
                Log.w("Boarding", "Usuário não encontrado, continuando o reconhecimento.")
                isFacePassReady.set(true)
                return@withContext
            }
            if (openTrip != null) {
                handleIdentifiedPassenger(passenger, openTrip)
                return@withContext
            }
            // Passageiro sem viagem aberta: registra negativa local.
            BoardingDenialRecorder.record(
                applicationContext, "SEM_VIAGEM_ABERTA", passenger.id.toString(), null, null
            )
            // The passenger is known but no trip is open, so feedback is shown as blocked
            // and denied.
            showFeedback(
                passenger,
                BoardingCheckinProcessor.Decision(
                    BoardingFeedbackSeverity.BLOCKED,
                    "Sem viagem aberta",
                    BoardingBleOutcome.DENIED,
                    false,
                )
            )
            // Re-armed only after feedback is shown; the open-trip path returns without
            // setting it here.
            isFacePassReady.set(true)
        }
    }

    // --- Permissions ---

    private fun openCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED) {
            manager.open(windowManager, cameraFront, -1, -1)
        } else {
            // Without permission, the camera is not opened on this call. Only the request is made.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 100)
        }
    }

    // --- FacePass drawing ------------------

    private fun showFacePassFace(detectResult: Array<FacePassFace>) {
        if (detectResult.isEmpty()) {
            faceView.visibility = View.GONE
            faceView.clear()
            return
        }
        faceView.visibility = View.VISIBLE
        faceView.clear()

        detectResult.forEach { face ->
            val affine = Matrix()
            val width  = cameraPreview.measuredWidth
            val height = cameraPreview.measuredHeight

            val cheight = manager.cameraheight
            val cWidth  = manager.cameraWidth
            // When mirror is set, x is negated and then shifted by the frame extent, which flips
            // the box horizontally inside the frame.
            val sx = if (mirror) -1f else 1f
            val tx = if (mirror) cheight.toFloat() else 0f
            val tw = if (mirror) cWidth.toFloat()   else 0f

            var l = 0f; var t = 0f; var r = 0f; var b = 0f
            when (cameraRotation) {
                0 -> {
                    l = face.rect.left.toFloat();   t = face.rect.top.toFloat()
                    r = face.rect.right.toFloat();  b = face.rect.bottom.toFloat()
                    affine.setScale(sx, 1f)
                    affine.postTranslate(tw, 0f)
                    affine.postScale(width / cWidth.toFloat(), height / cheight.toFloat())
                }
                90 -> {
                    affine.setScale(sx, 1f)
                    affine.postTranslate(tx, 0f)
                    // Width and height are swapped in the scale for 90° and 270°. Example: a 720
                    // px wide preview over a frame 480 high scales x by 1.5.
                    affine.postScale(width / cheight.toFloat(), height / cWidth.toFloat())
                    l = face.rect.top.toFloat()
                    // For 90°, the rect is rotated into preview axes. Example: cWidth 640 and
                    // rect.right 400 give t = 240.
                    t = (cWidth  - face.rect.right).toFloat()
                    r = face.rect.bottom.toFloat()
                    b = (cWidth  - face.rect.left).toFloat()
                }
                180 -> {
                    affine.setScale(1f, if (mirror) -1f else 1f)
                    affine.postTranslate(0f, if (mirror) cheight.toFloat() else 0f)
                    affine.postScale(width / cWidth.toFloat(), height / cheight.toFloat())
                    // For 180°, left/right and top/bottom are swapped to rotate the box.
                    l = face.rect.right.toFloat();  t = face.rect.bottom.toFloat()
                    r = face.rect.left.toFloat();   b = face.rect.top.toFloat()
                }
                270 -> {
                    affine.setScale(sx, 1f)
                    affine.postTranslate(tx, 0f)
                    affine.postScale(width / cheight.toFloat(), height / cWidth.toFloat())
                    l = (cheight - face.rect.bottom).toFloat()
                    t = face.rect.left.toFloat()
                    r = (cheight - face.rect.top).toFloat()
                    b = face.rect.right.toFloat()
                }
            }

            val mapped = RectF()
            affine.mapRect(mapped, RectF(l, t, r, b))
            faceView.addRect(mapped)
        }
        faceView.invalidate()
    }

    // --- NFC (terminal) ---

    private fun setupNfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        when {
            // If NFC is missing or disabled, pendingIntent stays null.
            nfcAdapter == null ->
                Toast.makeText(this, "Dispositivo não suporta NFC", Toast.LENGTH_LONG).show()
            !nfcAdapter!!.isEnabled ->
                Toast.makeText(this, "NFC está desativado. Por favor, ative o NFC nas configurações.", Toast.LENGTH_LONG).show()
            else -> {
                // SINGLE_TOP sends a tag intent to this running instance through onNewIntent
                // instead of opening a new copy.
                val intent = Intent(this, javaClass).apply { addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) }
                pendingIntent = PendingIntent.getActivity(
                    this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == NfcAdapter.ACTION_TAG_DISCOVERED ||
            intent.action == NfcAdapter.ACTION_TECH_DISCOVERED  ||
            intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            processNfcTag(intent)
        }
    }

    private fun processNfcTag(intent: Intent) {
        @Suppress("DEPRECATION")
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        if (tag != null) {
            Log.d("NFC", "Tag detectada: ${bytesToHex(tag.id)}")
            Toast.makeText(this, "Tag NFC detectada!", Toast.LENGTH_SHORT).show()
        } else {
            Log.d("NFC", "Tag nula recebida")
        }
    }

    private fun bytesToHex(bytes: ByteArray): String {
        // Each byte produces two hex chars, so 4 bytes give 8 chars.
        val hexChars = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking with 0xFF removes the sign. Example: byte -91 gives 165, which produces "A"
            // from 165 shr 4 = 10 and "5" from 165 and 0x0F = 5.
            val v = (bytes[i].toInt() and 0xFF)
            hexChars[i * 2]     = "0123456789ABCDEF"[v shr 4]
            hexChars[i * 2 + 1] = "0123456789ABCDEF"[v and 0x0F]
        }
        return String(hexChars)
    }
}
