/*
 * Runs the calculator screen. Button handlers edit the expression in binding.input, Calculator
 * evaluates it with the current angle mode and stored precision, and the results, percentage
 * markups and history entries go to binding.resultDisplay, the history list and HistoryStorage. A
 * second path drives an external display over a USB serial port: connectSerial opens the port
 * named in the "Calc" preferences, and sendText, onNewData and showQr write text, raw bitmap bytes
 * or a payment QR image to it. The port is opened from onResume and closed in onPause, and the
 * permission receiver is registered only between onStart and onStop. Shared fields carry state
 * between handlers: inverseMode and degreeMode decide what keys insert, replaceInput makes the
 * next entry start over after a result, and usbConnected gates the writes.
 */
package com.dalviren.opencalculator.activities

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.actions.ChunkSendTask
import app.ui.actions.DisplayTextWatcher
import com.dalviren.opencalculator.databinding.ActivityMainBinding
import com.dalviren.opencalculator.databinding.DialogDisplaySettingsBinding
import com.dalviren.opencalculator.databinding.DialogFontSizeBinding
import com.dalviren.opencalculator.databinding.DialogUpiSettingsBinding
import com.dalviren.opencalculator.usb.UsbMainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.zxing.WriterException
import com.hoho.android.usbserial.driver.FtdiSerialDriver
import com.hoho.android.usbserial.driver.ProbeTable
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.SerialInputOutputManager
import display.DisplayUpdater
import evaluation.Calculator
import helpers.bitmapToBytes
import helpers.getPrefInt
import helpers.getPrefString
import helpers.getPrefs
import history.HistoryAdapter
import history.HistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import qr.QrCodeGenerator
import storage.HistoryStorage
import themes.Themes
import ui.CalculatorState
import app.ui.actions.DisplayType
import app.ui.actions.FontSize
import app.ui.actions.HistoryItemListener
import ui.HistorySwipeCallback
import app.ui.actions.PermissionState
import util.divisionByZero
import util.domainError
import util.formatNumber
import util.infinityError
import util.realNumberRequired
import util.syntaxError
import util.unformatNumber
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The activity is also the listener for serial callbacks, so onNewData and onRunError may arrive
 * from SerialInputOutputManager's read thread rather than the main thread.
 */
class MainActivity : AppCompatActivity(), SerialInputOutputManager.Listener {
    /**
     * Both separators come from the default locale when the activity is constructed and stay fixed
     * for its life; they are handed to formatNumber and unformatNumber throughout, so in an
     * English locale "1,234.5" reads as 1234.5.
     */
    val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator.toString()
    val groupingSeparator = DecimalFormatSymbols.getInstance().groupingSeparator.toString()

    // Enables the inverse functions (arcsin, exp, 10^x, ...)
    var inverseMode = false

    // When true, the next input replaces the shown result instead of extending it
    var replaceInput = false

    var isResultDisplayed = false

    // Boolean which defines if the numbers are in degrees (true) or in radians (false)
    var degreeMode = true

    // result used for next calculation
    var lastResult: BigDecimal = BigDecimal.ZERO

    // Text colours in force, as ThemeColorRunnable last set them
    @JvmField
    var darkModeColors = false

    /**
     * Moves from Unknown to Requested when connectSerial asks the user for access, and to Granted
     * when the permission broadcast reports a grant; onResume reconnects only in the Unknown and
     * Granted states.
     */
    var usbPermissionState = PermissionState.Unknown

    init {
        Log.e("TAG", "init  : ")
    }

    /**
     * Receives the broadcast that connectSerial asks UsbManager to send after the permission
     * prompt. connectSerial runs again whether or not access was granted: after a grant it opens
     * the port, and after a refusal the state stays Requested, so the retry ends in the
     * "permission denied" log instead of prompting again.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.easovation.calculator.GRANT_USB" == intent.action) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    usbPermissionState = PermissionState.Granted
                }
                connectSerial()
            }
        }
    }
    /**
     * Posts work to the UI thread from serial callbacks and from onResume; disconnectSerial
     * removes everything still queued on it.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val inputBuffer = StringBuilder()
    /**
     * Runs SerialInputOutputManager read loops one at a time. onDestroy shuts it down, after which
     * a further submit is rejected.
     */
    val serialExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    lateinit var binding: ActivityMainBinding

    // Variables for the calculation history
    lateinit var historyAdapter: HistoryAdapter

    /**
     * showQr sets this to the JPEG of the payment image before the chunked send starts; like any
     * lateinit, reading it before that throws.
     */
    lateinit var imageBytes: ByteArray

    /**
     * Holds the read loop submitted for the current port, or null when none; connectSerial
     * replaces it and disconnectSerial clears it.
     */
    var usbIoManager: SerialInputOutputManager? = null
    /**
     * The port chosen in connectSerial, or null after disconnectSerial.
     */
    var usbPort: UsbSerialPort? = null
    /**
     * Becomes true only after connectSerial opens the port without an exception, and false again
     * in disconnectSerial; sendText, onNewData, showQr and onPause read it.
     */
    var usbConnected = false

    lateinit var view: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags keep the display awake, let the activity show over the lock screen and turn
        // the screen on when it starts.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        // The theme is applied before the binding is inflated, since setTheme must precede
        // inflating the views that use it.
        val themes = Themes(this)
        themes.applyNightMode()
        setTheme(themes.getThemeId())
        // The stored history is emptied on each creation, so storage matches the adapter below,
        // which starts with an empty list.
        HistoryStorage(this).saveHistory(arrayListOf())

        // onResume compares this id with the current theme id to decide whether to restart the
        // activity.
        CalculatorState.currentTheme = themes.getThemeId()

        binding = ActivityMainBinding.inflate(layoutInflater)
        view = binding.root
        setContentView(view)
        // The soft keyboard stays hidden; input comes from the calculator keys or a hardware
        // keyboard.
        binding.input.showSoftInputOnFocus = false
        // A long press on backspace deletes one step, like a tap; a long press on longClickButton
        // clears both displays.
        binding.backspaceButton.setOnLongClickListener { backspaceButton(it); true }
        binding.longClickButton.setOnLongClickListener { clearButton(it); true }

        // setup layout transitions for our linear layout
        val layoutTransition = LayoutTransition()
        // With DISAPPEARING disabled, rows that toggleScientificPanel hides vanish at once while
        // rows being shown still animate.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        binding.tableLayout.setLayoutTransition(layoutTransition)

        // The point key shows one of two drawables depending on whether the locale's decimal
        // separator is a comma.
        binding.pointButton.setImageResource(
            if (decimalSeparator == ",") 2131230862 else 2131230875
        )

        // setup calculator history
        binding.historyRecyclerView.setLayoutManager(
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        // The adapter's history list is the in-memory list that onResume trims, enterButton saves
        // and parenthesesButton clears.
        historyAdapter = HistoryAdapter(arrayListOf(), HistoryItemListener(this), this)
        binding.historyRecyclerView.setAdapter(historyAdapter)
        if (historyAdapter.history.size > 0) {
            binding.historyRecyclerView.scrollToPosition(historyAdapter.history.size - 1)
        }
        // Swipe gestures on history rows are handled by HistorySwipeCallback.
        ItemTouchHelper(HistorySwipeCallback(this)).attachToRecyclerView(binding.historyRecyclerView)

        // Posted from the watchers below, so the scroll runs after the text change has completed
        // rather than inside the watcher call.
        val scrollInputToEnd = Runnable { binding.inputScrollView.fullScroll(View.FOCUS_RIGHT) }

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.getInt("sampledev.opencalculator.THEME", -1)
        preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        val preventSleeping = preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        // The root view stays awake only when the preference is on; onResume sets the same flag in
        // both directions each time.
        if (preventSleeping) view.keepScreenOn = true

        // Activate scientific calculator view by default outside of landscape mode
        if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape this whole block is skipped and the scientific rows keep whatever
            // visibility the layout gives them.
            val scientificPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            scientificPreferences.getInt("sampledev.opencalculator.THEME", -1)
            scientificPreferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
            scientificPreferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
            val scientificByDefault = scientificPreferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
            scientificPreferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
            scientificPreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
            scientificPreferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
            scientificPreferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
            scientificPreferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
            scientificPreferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
            scientificPreferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
            scientificPreferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
            scientificPreferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
            scientificPreferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
            scientificPreferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
            // toggleScientificPanel flips the rows' current visibility rather than setting it, so
            // this call shows the panel when the rows start hidden.
            if (scientificByDefault) {
                toggleScientificPanel()
            }
        }

        // if we use the radian mode by default
        val radianPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        radianPreferences.getInt("sampledev.opencalculator.THEME", -1)
        radianPreferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        radianPreferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        radianPreferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        val radiansByDefault = radianPreferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        radianPreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        radianPreferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        radianPreferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        radianPreferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        radianPreferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        radianPreferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        radianPreferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        radianPreferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        radianPreferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        radianPreferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        // degreeMode starts true, so one toggle switches to radians and relabels the degree key.
        if (radiansByDefault) {
            toggleAngleUnitLabel()
        }

        // Request the focus on the calculation area to handle a hardware keyboard
        binding.input.requestFocus()

        // Give the input at least the screen width so it stays aligned
        val screenWidth = resources.displayMetrics.widthPixels
        // Example: a screen 1080 px wide with 32 px padding on each side gives a minimum width of
        // 1016 px.
        binding.input.minWidth = screenWidth - (binding.input.paddingLeft + binding.input.paddingRight)

        // Suppress selection-change announcements of the input
        binding.input.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            // Every other accessibility event passes through; only the selection-change
            // announcement, which each cursor move would trigger, is dropped.
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                if (eventType != AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) {
                    super.sendAccessibilityEvent(host, eventType)
                }
            }
        })

        // A long press on the result line appends a Total entry to the history through showTotal.
        binding.resultDisplay.setOnLongClickListener { showTotal(it); true }
        // Each change of the input starts its evaluation, and both displays follow the font size
        val displayUpdater = DisplayUpdater(this)
        binding.input.addTextChangedListener(DisplayTextWatcher(this, displayUpdater))
        binding.resultDisplay.addTextChangedListener(DisplayTextWatcher(displayUpdater, this))
        // Watchers for the input and the result
        binding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Keeps the end of a long expression in view after each edit.
                binding.input.post(scrollInputToEnd)
            }
        })
        binding.resultDisplay.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This also scrolls the input's scroll view, so a new result brings the end of the
                // input back into view.
                binding.resultDisplay.post(scrollInputToEnd)
            }
        })
        // An enabled callback with an empty body consumes the back press, so Back does not close
        // the calculator.
        onBackPressedDispatcher.addCallback(this) { }
    }

    /**
     * onResume method: reset the calculator with the new parameters and reset the view if the user change the language of his phone.
     */
    override fun onResume() {
        super.onResume()

        // Restart the app if the theme has changed
        val themes = Themes(this)
        // A theme chosen elsewhere no longer matches the id stored in onCreate; the activity
        // finishes and starts again with the same intent so onCreate applies the new theme.
        if (CalculatorState.currentTheme != themes.getThemeId()) {
            finish()
            startActivity(intent, null)
        }

        // Update the display if the locale has changed
        if (CalculatorState.appLanguage != Locale.getDefault()) {
            // Update the cached locale
            CalculatorState.appLanguage = Locale.getDefault()

            // Clear the display of the calculator
            binding.input.setText("")
            // The result line is cleared along with the input, so nothing formatted under the
            // previous locale stays on screen.
            binding.resultDisplay.setText("")
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.getInt("sampledev.opencalculator.THEME", -1)
        preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        val splitParenthesis = preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        // Split mode swaps the combined parentheses key and the clear key for separate left and
        // right parenthesis keys; the else branch restores the default, so a changed setting takes
        // effect whenever the screen resumes.
        if (splitParenthesis) {
            binding.clearButton.visibility = View.GONE
            binding.parenthesesButton.visibility = View.GONE
            binding.leftParenthesisButton.visibility = View.VISIBLE
            binding.rightParenthesisButton.visibility = View.VISIBLE
        } else {
            binding.clearButton.visibility = View.VISIBLE
            binding.parenthesesButton.visibility = View.VISIBLE
            binding.leftParenthesisButton.visibility = View.GONE
            binding.rightParenthesisButton.visibility = View.GONE
        }

        val rootView = view
        val sleepPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        sleepPreferences.getInt("sampledev.opencalculator.THEME", -1)
        sleepPreferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        sleepPreferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        sleepPreferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        sleepPreferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        sleepPreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        val preventSleeping = sleepPreferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        sleepPreferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        sleepPreferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        sleepPreferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        sleepPreferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        sleepPreferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        sleepPreferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        sleepPreferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        sleepPreferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        // Unlike onCreate, this also clears the flag when the preference is off.
        rootView.keepScreenOn = preventSleeping

        // Update the history size
        val sizePreferences = PreferenceManager.getDefaultSharedPreferences(this)
        sizePreferences.getInt("sampledev.opencalculator.THEME", -1)
        sizePreferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        sizePreferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        sizePreferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        sizePreferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        sizePreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        sizePreferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        val savedHistorySize = sizePreferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        sizePreferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        sizePreferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        sizePreferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        sizePreferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        sizePreferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        sizePreferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        sizePreferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        // The size preference is stored as text; "-1" stands for unlimited in the loop below. A
        // value that is not an integer makes toInt throw here.
        val historySize: Int = savedHistorySize!!.toInt()

        // In-memory history is trimmed from the oldest end down to historySize entries, as the
        // stored list below, so a row's position names its stored entry. Example: 52 entries with
        // a size of 50 removes two. -1 means unlimited; 0 empties the list.
        while (historySize != -1 && historyAdapter.history.size > historySize && historyAdapter.history.size > 0) {
            historyAdapter.history.removeAt(0)
            historyAdapter.notifyItemRemoved(0)
        }

        val historyPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        historyPreferences.getInt("sampledev.opencalculator.THEME", -1)
        historyPreferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        historyPreferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        historyPreferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        historyPreferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        historyPreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        historyPreferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        historyPreferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        historyPreferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        historyPreferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        historyPreferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        historyPreferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        historyPreferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        historyPreferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        historyPreferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        val gson = Gson()
        val savedHistoryJson = historyPreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        // The stored list is read separately from the adapter; JSON that fails to parse, like a
        // missing key, yields an empty list, which is then saved back.
        val savedHistoryList: MutableList<HistoryItem> = if (savedHistoryJson != null) {
            try {
                gson.fromJson(savedHistoryJson, Array<HistoryItem>::class.java).asList().toMutableList()
            } catch (e: Exception) {
                ArrayList()
            }
        } else {
            ArrayList()
        }
        // The stored list is trimmed only for a positive size, oldest entries first; -1 and 0 save
        // it unchanged. Example: 55 stored entries with a size of 50 keep the last 50.
        while (historySize > 0 && savedHistoryList.size > historySize) {
            savedHistoryList.removeAt(0)
        }
        HistoryStorage(this).saveHistory(savedHistoryList)
        // A size of 0 hides the history list; the stored entries are left in place.
        if (historySize == 0) {
            binding.historyRecyclerView.visibility = View.GONE
        } else {
            binding.historyRecyclerView.visibility = View.VISIBLE
        }
        binding.input.showSoftInputOnFocus = false

        // The reconnect is posted so it runs after onResume returns. A Requested state skips it,
        // so a pending permission prompt is not repeated.
        if (!usbConnected && (usbPermissionState == PermissionState.Unknown || usbPermissionState == PermissionState.Granted)) {
            mainHandler.post { connectSerial() }
        }
    }

    override fun onPause() {
        // Closing the port here pairs with the posted reconnect in onResume, so the port is held
        // only while the screen is in the foreground.
        if (usbConnected) {
            logStatus("disconnected")
            disconnectSerial()
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        Log.e("TAG", "onStart")
        // RECEIVER_NOT_EXPORTED keeps other apps from reaching the receiver; the permission
        // broadcast still arrives because connectSerial binds its intent to this package.
        ContextCompat.registerReceiver(
            this,
            usbReceiver,
            IntentFilter("com.easovation.calculator.GRANT_USB"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        // Unregistering here pairs with onStart, so a permission result that arrives while the
        // screen is stopped is not received.
        unregisterReceiver(usbReceiver)
        super.onStop()
    }

    override fun onDestroy() {
        // Stops accepting new read loops; a loop already running keeps the thread until its
        // manager is stopped.
        serialExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * Adds the history total as a new "Total" entry and saves the history.
     */
    fun showTotal(view: View) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.getInt("sampledev.opencalculator.THEME", -1)
        preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        val gson = Gson()

        // GET OLD HISTORY
        val savedHistory = preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        // The sum is taken over the stored list rather than the adapter, so it covers what
        // HistoryStorage last saved.
        val savedHistoryList: MutableList<HistoryItem> = if (savedHistory != null) {
            try {
                gson.fromJson(savedHistory, Array<HistoryItem>::class.java).asList().toMutableList()
            } catch (e: Exception) {
                ArrayList()
            }
        } else {
            ArrayList()
        }
        var profittotal = 0.0
        for (item in savedHistoryList) {
            // The locale's grouping separators are removed and its decimal separator read, so
            // "1,234.5" sums as 1234.5; an "Error" entry counts as 0. Earlier "Total" entries are
            // in the stored list too. Example: entries 10 and 20 give 30.00, and a second press
            // gives 10 + 20 + 30 = 60.00.
            profittotal += unformatNumber(item.result, decimalSeparator, groupingSeparator).toDoubleOrNull() ?: 0.0
        }
        // %.2f uses the default locale, so in a locale with a decimal comma 30 is written "30,00".
        val resultProfit = String.format("%.2f", profittotal)

        // The entry's fields are "Total", the two-decimal sum, the current time in milliseconds as
        // text and a random UUID.
        val calculation = HistoryItem(
            "Total",
            resultProfit,
            System.currentTimeMillis().toString(),
            UUID.randomUUID().toString()
        )
        // Both the adapter and the loaded list receive the entry, so the screen and storage agree
        // after the save below.
        historyAdapter.addItem(calculation)
        savedHistoryList.add(calculation)

        Log.e("TAG", "historyupdated  " + savedHistoryList.size)
        // save history in table
        lifecycleScope.launch(Dispatchers.Default) {
            // Saving runs on the default dispatcher, off the UI thread; the list is local to this
            // call.
            HistoryStorage(this@MainActivity).saveHistory(savedHistoryList)
        }
    }

    fun addButton(view: View) {
        appendOperator(view, "+")
    }

    /**
     * backspaceButton: Remove the character (or the whole function name) before the cursor.
     *
     * @param view View: The view of the backspace button.
     */
    fun backspaceButton(view: View) {
        vibrateIfEnabled(view)
        var cursorPosition = binding.input.selectionStart
        val textLength = binding.input.text.length
        // After a result, deletion starts from the end of the text instead of from the cursor.
        if (replaceInput) {
            cursorPosition = textLength
        }
        // Nothing happens with the cursor at the start or with empty text.
        if (cursorPosition != 0 && textLength != 0) {
            var newValue = ""
            var functionOffset = 0
            var functionRemoved = false
            // A function name before the cursor is removed as a whole. functionOffset is its
            // length minus one because newPosition below already subtracts one. Example: "2+sin("
            // with the cursor at 6 becomes "2+"; "sin(" has length 4, functionOffset is 3, and the
            // cursor lands at 6 - 1 - 3 = 2, the end of "2+".
            for (function in listOf(
                "cos\u207b\u00b9(", "sin\u207b\u00b9(", "tan\u207b\u00b9(", "cos(",
                "sin(", "tan(", "ln(", "log(", "log\u2082(", "exp("
            )) {
                if (binding.input.text.subSequence(0, cursorPosition).toString().endsWith(function)) {
                    newValue = binding.input.text.subSequence(0, cursorPosition - function.length).toString() +
                        binding.input.text.subSequence(cursorPosition, textLength).toString()
                    functionOffset = function.length - 1
                    functionRemoved = true
                    break
                }
            }
            var decimalSeparatorRemoved = false
            // Otherwise one character is dropped from the left part after its grouping separators
            // are stripped, and functionOffset records how many were stripped so the cursor can
            // move back past them. Example: "1,234" with the cursor at 5 becomes "123" with
            // functionOffset 1.
            if (!functionRemoved) {
                val leftPart = binding.input.text.subSequence(0, cursorPosition).toString()
                val leftPartWithoutSpaces = leftPart.replace(groupingSeparator, "")
                functionOffset = leftPart.length - leftPartWithoutSpaces.length
                newValue = leftPartWithoutSpaces.subSequence(0, leftPartWithoutSpaces.length - 1).toString() +
                    binding.input.text.subSequence(cursorPosition, textLength).toString()
                // Compares the deleted character with the first character of the locale's decimal
                // separator.
                decimalSeparatorRemoved = binding.input.text[cursorPosition - 1] == decimalSeparator[0]
            }
            // Grouping separators that disappear from the digits following a removed decimal separator
            var removedGroupingSeparators = 0
            if (decimalSeparatorRemoved) {
                val text = binding.input.text
                var position = cursorPosition
                var digitCount = 0
                // Counts the digits right after the cursor. More than three gives digitCount / 3,
                // so 4 or 5 digits give 1 and 7 give 2; three or fewer give 0.
                while (position < textLength && Character.isDigit(text[position])) {
                    position++
                    digitCount++
                }
                if (digitCount > 3) {
                    removedGroupingSeparators = digitCount / 3
                }
            }
            val newValueFormatted = formatNumber(newValue, decimalSeparator, groupingSeparator)
            // cursorOffset is the number of characters formatting added to the joined text, less
            // the separators counted above, and is kept at zero or more.
            var cursorOffset = newValueFormatted.length - newValue.length - removedGroupingSeparators
            if (cursorOffset < 0) {
                cursorOffset = 0
            }
            binding.input.setText(newValueFormatted)
            // The cursor moves one left of its old spot, shifted by formatting and moved back past
            // a removed function or stripped separators, then clamped at 0. Example: "1,234" at 5,
            // if formatting leaves "123" as is, gives 5 - 1 + 0 - 1 = 3.
            val newPosition = cursorPosition - 1 + cursorOffset - functionOffset
            binding.input.setSelection(newPosition.takeIf { it > 0 } ?: 0)
        }
    }

    /**
     * clearButton: Clear the calculation TextView and the resultTextView
     *
     * @param view View: The view of the "AC" button.
     */
    fun clearButton(view: View) {
        vibrateIfEnabled(view)
        binding.input.setText("")
        binding.resultDisplay.setText("")
    }

    /**
     * Opens UsbMainActivity; connectSerial reads the device id, port and baud from the "Calc"
     * preferences.
     */
    fun connectUsb(item: MenuItem) {
        startActivity(Intent(this, UsbMainActivity::class.java))
    }

    fun cosineButton(view: View) {
        if (!inverseMode) {
            // In inverse mode the arccosine token is inserted, which backspaceButton removes as
            // one unit.
            appendToInput(view, "cos(")
        } else {
            appendToInput(view, "cos\u207B\u00B9(")// -1 superscript
        }
    }

    /**
     * degreeButton: Show and implement the type of angle that we use (degree/radian)
     *
     * @param view View: The view of the degree button.
     */
    @SuppressLint("SetTextI18n")
    fun degreeButton(view: View) {
        vibrateIfEnabled(view)
        // The label flips first, so degreeMode already holds the new unit when the result is
        // recomputed below.
        toggleAngleUnitLabel()
        lifecycleScope.launch(Dispatchers.Default) {
            // The coroutine switches straight back to the main thread, so the evaluation itself
            // runs on the UI thread.
            withContext(Dispatchers.Main) {
                val calculation = binding.input.text.toString()
                if (calculation.isNotEmpty()) {
                    try {
                        // A precision preference that is not a number throws here and, like any
                        // evaluation failure, ends in an empty result.
                        val precision = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                            .getString("sampledev.opencalculator.NUMBER_PRECISION", "10")!!.toInt()
                        val result = Calculator(precision).evaluate(
                            degreeMode,
                            unformatNumber(calculation, decimalSeparator, groupingSeparator)
                        )
                        // The util error flags are read right after evaluate; any flag that is set
                        // blanks the result instead of showing a number.
                        if (divisionByZero || domainError || syntaxError || infinityError || realNumberRequired) {
                            binding.resultDisplay.text = ""
                        } else {
                            // Example: a result of 0.50000 becomes "0.5" after stripTrailingZeros,
                            // and "0,5" where the decimal separator is a comma.
                            binding.resultDisplay.text = formatNumber(
                                result.stripTrailingZeros().toPlainString().replace(".", decimalSeparator),
                                decimalSeparator,
                                groupingSeparator
                            )
                        }
                    } catch (e: Exception) {
                        binding.resultDisplay.text = ""
                    }
                }
            }
        }
    }

    /**
     * Edits the UPI id and payee name that showQr puts into the payment link, saving them to the
     * "Calc" preferences together with the is_upi flag that showQr checks first.
     */
    fun dialogUpiSetting(item: MenuItem) {
        val dialog = MaterialAlertDialogBuilder(this)
        val dialogBinding = DialogUpiSettingsBinding.inflate(layoutInflater)
        dialog.setView(dialogBinding.root)
        val dialogUpiSettings = dialog.create()

        // A failure while reading the saved values leaves the fields empty.
        try {
            dialogBinding.upiIdInput.setText(getPrefString(this, "upiid"))
            dialogBinding.payeeNameInput.setText(getPrefString(this, "payeename"))
        } catch (e: Exception) {
        }

        dialogBinding.saveButton.setOnClickListener {
            val upiid = dialogBinding.upiIdInput.text.toString()
            val payeeName = dialogBinding.payeeNameInput.text.toString()

            // An id passes when it is non-empty and contains "@": "name@bank" passes and "name"
            // fails.
            val isUpi = when {
                upiid.isEmpty() -> false
                "@" !in upiid -> false
                else -> true
            }

            if (!isUpi) {
                Toast.makeText(this, "Your upi id is invalid!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (payeeName.isEmpty()) {
                Toast.makeText(this, "Please enter your Payee name!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both values and the flag go into one editor and one apply, so they are stored
            // together.
            getSharedPreferences("Calc", MODE_PRIVATE).edit()
                .putString("upiid", upiid)
                .putString("payeename", payeeName)
                .putBoolean("is_upi", true)
                .apply()
            dialogUpiSettings.dismiss()
        }
        dialogBinding.closeButton.setOnClickListener {
            dialogUpiSettings.dismiss()
        }
        dialogUpiSettings.show()
    }

    /**
     * divideButton: Add the division operator to the calculation area.
     *
     * @param view View: The view of the division button.
     */
    fun divideButton(view: View) {
        appendOperator(view, "÷")
    }

    /**
     * eButton: Add the number e (Euler number) to the calculation area.
     *
     * @param view View: The view of the e button.
     */
    fun eButton(view: View) {
        appendToInput(view, "e")
    }

    /**
     * enterButton: Put the current calculation and its result in the history
     *
     * @param view View: The view of the enter button
     */
    fun enterButton(view: View) {
        lifecycleScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) {
                vibrateIfEnabled(view)
                val calculation = binding.input.text.toString()
                val result = binding.resultDisplay.text.toString()
                // Only a non-empty expression with a non-empty result is recorded.
                if (calculation.isNotEmpty() && result.isNotEmpty()) {
                    historyAdapter.addItem(
                        HistoryItem(
                            calculation,
                            result,
                            System.currentTimeMillis().toString(),
                            UUID.randomUUID().toString()
                        )
                    )
                    // The whole adapter list is copied and saved, so storage then mirrors what the
                    // screen shows.
                    HistoryStorage(this@MainActivity).saveHistory(ArrayList(historyAdapter.history))
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun equalsButton(view: View) {
        lifecycleScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) {
                vibrateIfEnabled(view)
                val result = binding.resultDisplay.text.toString()
                // Moves a result other than "Error" into the input and clears the result line;
                // with replaceInput set, a following digit or decimal separator starts a new
                // expression, while an operator continues from the result.
                if (result.isNotEmpty() && result != "Error") {
                    binding.input.setText(result)
                    binding.input.setSelection(binding.input.text.length)
                    binding.resultDisplay.text = ""
                    replaceInput = true
                }
            }
        }
    }

    /**
     * exponentButton: Add the exponent operator to the calculationTextView.
     *
     * @param view View: The view of the exponent button.
     */
    fun exponentButton(view: View) {
        appendOperator(view, "^")
    }

    /**
     * factorialButton: Show the factorial operator to the calculationTextView.
     *
     * @param view View: The view of the factorial button.
     */
    fun factorialButton(view: View) {
        appendOperator(view, "!")
    }

    /**
     * invButton: When the user toggle the INV Button, it will enable/disable the inverse mode
     *
     * @param view View: The view of the inverse mode button
     */
    fun invButton(view: View) {
        vibrateIfEnabled(view)
        // Each press flips inverseMode and relabels the function keys to match what their handlers
        // insert in that mode.
        if (!inverseMode) {
            inverseMode = true

            // Change the texts to inverse texts
            binding.sineButton.setText(2131820831)
            binding.cosineButton.setText(2131820619)
            binding.tangentButton.setText(2131820844)
            binding.naturalLogarithmButton.setText(2131820770)
            binding.logarithmButton.setText(2131820660)
            binding.log2Button.setText(2131820662)

            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            preferences.getInt("sampledev.opencalculator.THEME", -1)
            preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
            preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
            preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
            preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
            preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
            preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
            preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
            preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
            preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
            preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
            val moduloButton = preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
            preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
            preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
            preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
            // The square key's inverse label follows the modulo setting, the same condition on
            // which squareButton inserts "#" or "^2".
            if (moduloButton) {
                binding.squareButton.setText(2131820836)
            } else {
                binding.squareButton.setText(2131820835)
            }
        } else {
            inverseMode = false
            binding.sineButton.setText(2131820829)
            binding.cosineButton.setText(2131820617)
            binding.tangentButton.setText(2131820842)
            binding.naturalLogarithmButton.setText(2131820768)
            binding.logarithmButton.setText(2131820658)
            binding.log2Button.setText(2131820661)
            binding.squareButton.setText(2131820833)
        }
    }

    /**
     * keyDigitPadMappingToDisplay: Add the text of the pressed key to the calculation area
     *
     * @param view View: The view of the pressed key
     */
    fun keyDigitPadMappingToDisplay(view: View) {
        // The key's own label is the inserted text, so the digit keys share this one handler.
        appendToInput(view, (view as Button).text as String)
    }

    /**
     * leftParenthesisButton: Add the left parenthesis to the calculation area for faster input.
     *
     * @param view View: The view of the left parenthesis button.
     */
    fun leftParenthesisButton(view: View) {
        appendToInput(view, "(")
    }

    /**
     * log2Button: if we are not in inverse mode, it will calculate the log2 of a number, else 2^x
     *
     * @param view View: The view of the log2 button.
     */
    fun log2Button(view: View) {
        if (!inverseMode) {
            appendToInput(view, "log\u2082(")
        } else {
            // Inverse mode -> 2^x
            appendToInput(view, "2^")
        }
    }

    /**
     * logarithmButton: if we are not in inverse mode, it will calculate the logarithm of a number, else 10^x
     *
     * @param view View: The view of the logarithm button.
     */
    fun logarithmButton(view: View) {
        if (!inverseMode) {
            appendToInput(view, "log(")
        } else {
            // Inverse mode -> 10^x
            appendToInput(view, "10^")
        }
    }

    /**
     * multiplyButton: Add the times operator to the calculation area.
     *
     * @param view View: The view of the multiplication button.
     */
    fun multiplyButton(view: View) {
        appendOperator(view, "×")
    }

    /**
     * naturalLogarithmButton: if we are not in inverse mode, it will calculate the natural logarithm of a number, else exp(x)
     *
     * @param view View: The view of the natural logarithm button.
     */
    fun naturalLogarithmButton(view: View) {
        if (!inverseMode) {
            appendToInput(view, "ln(")
        } else {
            appendToInput(view, "exp(")
        }
    }

    override fun onRunError(e: Exception) {
        Log.e("TAG", "onRunError exce  : $e")
        // This may run on the serial read thread, so the toast is posted to the main thread; the
        // exception text goes to both the log and the toast.
        mainHandler.post { Toast.makeText(this@MainActivity, "Error Occured $e", Toast.LENGTH_SHORT).show() }
    }

    /**
     * openAppMenu: Open the application menu when the user clicks on the corresponding button in the toolbar
     *
     * @param view View: The view of the toolbar menu
     */
    fun openAppMenu(view: View) {
        val popupMenu = PopupMenu(this, view)
        popupMenu.menuInflater.inflate(2131623936, popupMenu.menu)
        popupMenu.show()
    }

    fun openDisplayFontSize(item: MenuItem) {
        val dialog = MaterialAlertDialogBuilder(this)
        val dialogBinding = DialogFontSizeBinding.inflate(layoutInflater)
        dialog.setView(dialogBinding.root)
        val dialogFontSize = dialog.create()
        val prefs = getSharedPreferences("Calc", MODE_PRIVATE)
        val savedName: String = prefs.getString("fontsize", "") ?: ""
        // A missing or unknown stored name falls back to SMALL, since valueOf throws
        // IllegalArgumentException for a name such as "".
        var fontSize = try {
            FontSize.valueOf(savedName)
        } catch (e: IllegalArgumentException) {
            FontSize.SMALL
        }
        when (fontSize) {
            FontSize.EXTRA_BIG -> dialogBinding.extraBigRadioButton.isChecked = true
            FontSize.BIG -> dialogBinding.bigRadioButton.isChecked = true
            FontSize.SMALL -> dialogBinding.smallRadioButton.isChecked = true
        }
        // The choice stays in a local variable until Save; an unrecognized id keeps the previous
        // choice, and Close leaves the stored value unchanged.
        dialogBinding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            fontSize = when (checkedId) {
                dialogBinding.extraBigRadioButton.id -> FontSize.EXTRA_BIG
                dialogBinding.bigRadioButton.id -> FontSize.BIG
                dialogBinding.smallRadioButton.id -> FontSize.SMALL
                else -> fontSize
            }
        }
        dialogBinding.saveButton.setOnClickListener {
            // The enum name is stored so that valueOf can read it back.
            getSharedPreferences("Calc", MODE_PRIVATE).edit().putString("fontsize", fontSize.name).apply()
            dialogFontSize.dismiss()
        }
        dialogBinding.closeButton.setOnClickListener {
            dialogFontSize.dismiss()
        }
        dialogFontSize.show()
    }

    /**
     * openDisplaySettings: Change the display style
     *
     * @param item MenuItem: The menu item of the display style
     */
    fun openDisplaySettings(item: MenuItem) {
        val dialog = MaterialAlertDialogBuilder(this)
        val dialogBinding = DialogDisplaySettingsBinding.inflate(layoutInflater)
        dialog.setView(dialogBinding.root)
        val dialogDisplaySettings = dialog.create()
        val prefs = getSharedPreferences("Calc", MODE_PRIVATE)
        val savedName: String = prefs.getString("display_type", "") ?: ""
        // showQr reads the same "display_type" key with the same DQ11 fallback, so the preselected
        // button matches how showQr will send.
        var displayType = try {
            DisplayType.valueOf(savedName)
        } catch (e: IllegalArgumentException) {
            DisplayType.DQ11
        }
        when (displayType) {
            DisplayType.DQ11 -> dialogBinding.dq11RadioButton.isChecked = true
            DisplayType.QR_CODE -> dialogBinding.qrCodeRadioButton.isChecked = true
        }
        dialogBinding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            displayType = when (checkedId) {
                dialogBinding.dq11RadioButton.id -> DisplayType.DQ11
                dialogBinding.qrCodeRadioButton.id -> DisplayType.QR_CODE
                else -> displayType
            }
        }
        dialogBinding.saveButton.setOnClickListener {
            getSharedPreferences("Calc", MODE_PRIVATE).edit().putString("display_type", displayType.name).apply()
            dialogDisplaySettings.dismiss()
        }
        dialogBinding.closeButton.setOnClickListener {
            dialogDisplaySettings.dismiss()
        }
        dialogDisplaySettings.show()
    }

    /**
     * parenthesesButton: Clear the saved and the displayed history
     *
     * @param view View: The view of the parentheses button
     */
    fun parenthesesButton(view: View) {
        // Storage is cleared first, then the in-memory list, and notifyDataSetChanged redraws the
        // empty list.
        HistoryStorage(this).saveHistory(arrayListOf())
        historyAdapter.history.clear()
        historyAdapter.notifyDataSetChanged()
    }

    /**
     * percent: Replace the calculation by its result increased by 5%.
     *
     * @param view View: The view of the percentages button
     */
    fun percent(view: View) {
        val calculation = binding.input.text.toString()

        // The whole expression is evaluated, not only its last number.
        if (calculation.isNotEmpty()) {
            val decimalSeparator = decimalSeparator
            val groupingSeparator = groupingSeparator

            // Remove grouping separator for computation
            val numberWithPercentageSign = unformatNumber(
                calculation,
                decimalSeparator,
                groupingSeparator
            )

            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            preferences.getInt("sampledev.opencalculator.THEME", -1)
            preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
            preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
            preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
            preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
            preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
            preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
            preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
            val precisionString = preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
            preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
            preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
            preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
            preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
            preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
            preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
            val precision = precisionString!!.toInt()

            val numberResult = Calculator(precision).evaluate(degreeMode, numberWithPercentageSign)

            if (!divisionByZero && !domainError && !syntaxError && !infinityError && !realNumberRequired) {
                // Example: 200 gives 200 + 200 × 0.05 = 210.00; stripTrailingZeros leaves 2.1E+2
                // and toPlainString writes "210".
                val bigDecimalResult = numberResult.add(
                    numberResult.multiply(
                        BigDecimal("0.05")
                    )
                )
                // A zero result takes the scale-0 branch, so 0.000 or any other zero prints as
                // "0".
                val normalizedResult =
                    if (bigDecimalResult.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else bigDecimalResult.stripTrailingZeros()
                val finalResult = formatNumber(
                    normalizedResult.toPlainString().replace(".", decimalSeparator),
                    decimalSeparator,
                    groupingSeparator
                )

                binding.input.setText(finalResult)
                binding.input.setSelection(binding.input.text.length)
                binding.resultDisplay.setText("")
                // As after equals, the next digit replaces this result instead of extending it.
                replaceInput = true
                return
            }
        }
        // Reached with empty input or a flagged error. appendOperator then inserts "%" only where
        // its rules allow, and with empty input it only vibrates.
        appendOperator(view, "%")
    }

    fun percent12(view: View) {
        val groupingSeparator = this.groupingSeparator
        val decimalSeparator = this.decimalSeparator
        // Unlike percent, this keeps the expression in the input with a " + 12%" suffix, puts the
        // marked-up value on the result line and leaves replaceInput unchanged.
        val input = binding.input.text.toString().trim()

        if (input.isNotEmpty()) {
            try {
                val numberWithPercentageSign = unformatNumber(input, decimalSeparator, groupingSeparator)
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.getInt("sampledev.opencalculator.THEME", -1)
                preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
                preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
                preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
                preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
                preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
                preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
                preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
                val precisionString = preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
                preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
                preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
                preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
                preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
                preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
                preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
                val precision = precisionString!!.toInt()
                val numberResult = Calculator(precision).evaluate(degreeMode, numberWithPercentageSign)

                if (!divisionByZero && !domainError && !syntaxError && !infinityError && !realNumberRequired) {
                    // Example: 250 gives 250 + 30 = 280.00, shown as "280", while the input reads
                    // "250 + 12%".
                    val finalResult = numberResult.add(numberResult.multiply(BigDecimal("0.12")))
                    val bigDecimalResult =
                        if (finalResult.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else finalResult.stripTrailingZeros()
                    val finalResultString = formatNumber(
                        bigDecimalResult.toPlainString().replace(".", decimalSeparator),
                        decimalSeparator,
                        groupingSeparator
                    )

                    binding.input.setText(input + " + 12%")
                    binding.input.setSelection(binding.input.text.length)
                    binding.resultDisplay.setText(finalResultString)
                } else {
                    binding.resultDisplay.setText("Error")
                }
            } catch (e: Exception) {
                // Exceptions, such as a precision preference that is not a number, show "Error" on
                // the result line.
                binding.resultDisplay.setText("Error")
                e.printStackTrace()
            }
        } else {
            appendOperator(view, "%")
        }
    }

    fun percent18(view: View) {
        val groupingSeparator = this.groupingSeparator
        val decimalSeparator = this.decimalSeparator
        val input = binding.input.text.toString().trim()

        if (input.isNotEmpty()) {
            try {
                val numberWithPercentageSign = unformatNumber(input, decimalSeparator, groupingSeparator)
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.getInt("sampledev.opencalculator.THEME", -1)
                preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
                preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
                preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
                preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
                preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
                preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
                preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
                val precisionString = preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
                preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
                preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
                preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
                preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
                preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
                preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
                val precision = precisionString!!.toInt()
                val numberResult = Calculator(precision).evaluate(degreeMode, numberWithPercentageSign)

                if (!divisionByZero && !domainError && !syntaxError && !infinityError && !realNumberRequired) {
                    // Same flow as percent12 with an 18% markup: 100 gives 100 + 18 = 118.
                    val finalResult = numberResult.add(numberResult.multiply(BigDecimal("0.18")))
                    val bigDecimalResult =
                        if (finalResult.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else finalResult.stripTrailingZeros()
                    val finalResultString = formatNumber(
                        bigDecimalResult.toPlainString().replace(".", decimalSeparator),
                        decimalSeparator,
                        groupingSeparator
                    )

                    binding.input.setText(input + " + 18%")
                    binding.input.setSelection(binding.input.text.length)
                    binding.resultDisplay.setText(finalResultString)
                } else {
                    binding.resultDisplay.setText("Error")
                }
            } catch (e: Exception) {
                binding.resultDisplay.setText("Error")
                e.printStackTrace()
            }
        } else {
            appendOperator(view, "%")
        }
    }

    fun percent28(view: View) {
        val groupingSeparator = this.groupingSeparator
        val decimalSeparator = this.decimalSeparator
        val input = binding.input.text.toString().trim()

        if (input.isNotEmpty()) {
            try {
                val numberWithPercentageSign = unformatNumber(input, decimalSeparator, groupingSeparator)
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.getInt("sampledev.opencalculator.THEME", -1)
                preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
                preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
                preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
                preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
                preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
                preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
                preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
                val precisionString = preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
                preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
                preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
                preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
                preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
                preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
                preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
                val precision = precisionString!!.toInt()
                val numberResult = Calculator(precision).evaluate(degreeMode, numberWithPercentageSign)

                if (!divisionByZero && !domainError && !syntaxError && !infinityError && !realNumberRequired) {
                    // Same flow with a 28% markup: 50 gives 50 + 14 = 64.
                    val finalResult = numberResult.add(numberResult.multiply(BigDecimal("0.28")))
                    val bigDecimalResult =
                        if (finalResult.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else finalResult.stripTrailingZeros()
                    val finalResultString = formatNumber(
                        bigDecimalResult.toPlainString().replace(".", decimalSeparator),
                        decimalSeparator,
                        groupingSeparator
                    )

                    binding.input.setText(input + " + 28%")
                    binding.input.setSelection(binding.input.text.length)
                    binding.resultDisplay.setText(finalResultString)
                } else {
                    binding.resultDisplay.setText("Error")
                }
            } catch (e: Exception) {
                binding.resultDisplay.setText("Error")
                e.printStackTrace()
            }
        } else {
            appendOperator(view, "%")
        }
    }

    fun percent5(view: View) {
        val groupingSeparator = this.groupingSeparator
        val decimalSeparator = this.decimalSeparator
        val input = binding.input.text.toString().trim()

        if (input.isNotEmpty()) {
            try {
                val numberWithPercentageSign = unformatNumber(input, decimalSeparator, groupingSeparator)
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                preferences.getInt("sampledev.opencalculator.THEME", -1)
                preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
                preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
                preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
                preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
                preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
                preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
                preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
                val precisionString = preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
                preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
                preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
                preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
                preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
                preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
                preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
                val precision = precisionString!!.toInt()
                val numberResult = Calculator(precision).evaluate(degreeMode, numberWithPercentageSign)

                if (!divisionByZero && !domainError && !syntaxError && !infinityError && !realNumberRequired) {
                    // Same flow with a 5% markup: 80 gives 84 and the input reads "80 + 5%";
                    // unlike percent, the input keeps the expression.
                    val finalResult = numberResult.add(numberResult.multiply(BigDecimal("0.05")))
                    val bigDecimalResult =
                        if (finalResult.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else finalResult.stripTrailingZeros()
                    val bigDecimalResultString = formatNumber(
                        bigDecimalResult.toPlainString().replace(".", decimalSeparator),
                        decimalSeparator,
                        groupingSeparator
                    )

                    binding.input.setText(input + " + 5%")
                    binding.input.setSelection(binding.input.text.length)
                    binding.resultDisplay.setText(bigDecimalResultString)
                } else {
                    binding.resultDisplay.setText("Error")
                }
            } catch (e: Exception) {
                binding.resultDisplay.setText("Error")
                e.printStackTrace()
            }
        } else {
            appendOperator(view, "%")
        }
    }

    /**
     * piButton: Add the number pi to the calculation area.
     *
     * @param view View: The view of the pi button.
     */
    fun piButton(view: View) {
        appendToInput(view, "\u03c0")
    }

    /**
     * pointButton: Add the decimal separator to the calculation area.
     *
     * @param view View: The view of the comma button.
     */
    fun pointButton(view: View) {
        // appendToInput handles the separator like a digit when replaceInput is set, so after a
        // result it starts a new entry.
        appendToInput(view, decimalSeparator)
    }

    /**
     * rightParenthesisButton: Add the right parenthesis to the calculation area.
     *
     * @param view View: The view of the right parenthesis button.
     */
    fun rightParenthesisButton(view: View) {
        appendToInput(view, ")")
    }

    /**
     * scientistModeSwitchButton: Call the function toggleScientificPanel.
     *
     * @param view View: The view of the scientific mode switch button.
     */
    fun scientistModeSwitchButton(view: View) {
        toggleScientificPanel()
    }

    /**
     * showDisplay: Send the current calculation to the external display.
     */
    fun showDisplay(view: View) {
        // The input text is sent as shown, grouping separators included; sendText adds a newline
        // and refuses when no port is open.
        if (binding.input.text.isNotEmpty()) {
            val value = binding.input.text.toString()
            lifecycleScope.launch(Dispatchers.Default) {
                withContext(Dispatchers.Main) {
                    sendText(value)
                }
            }
        }
    }

    /**
     * showQr: Build a UPI payment QR code for the history total and send it to the external display.
     */
    @Throws(IOException::class)
    fun showQr(view: View) {
        // Runs only with UPI details saved and a port open; otherwise a toast names what is
        // missing, and for the port UsbMainActivity is opened as well.
        val pref = this.getSharedPreferences("Calc", MODE_PRIVATE)
        val isUPI: Boolean = pref.getBoolean("is_upi", false)

        if (!isUPI) {
            Toast.makeText(this, "First set UPI settings.", Toast.LENGTH_SHORT).show()
            return
        }
        if (!usbConnected) {
            Toast.makeText(this, "First Connect USB Device.", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, UsbMainActivity::class.java))
            return
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.getInt("sampledev.opencalculator.THEME", -1)
        preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        val gson = Gson()
        val jsontohistory = preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        val listitem: MutableList<HistoryItem> = if (jsontohistory != null) {
            try {
                gson.fromJson(jsontohistory, Array<HistoryItem>::class.java).asList().toMutableList()
            } catch (e: Exception) {
                ArrayList()
            }
        } else {
            ArrayList()
        }

        // With no stored history nothing is built or sent.
        if (listitem.isNotEmpty()) {
            var totalAmount = 0.0
            // Summed the same way as in showTotal, so a stored Total entry counts along with the
            // entries it summed.
            for (item in listitem) {
                totalAmount += unformatNumber(item.result, decimalSeparator, groupingSeparator).toDoubleOrNull() ?: 0.0
            }

            val upiid: String = Uri.encode(getPrefString(this, "upiid").trim(), "@")
            val payeename: String = Uri.encode(getPrefString(this, "payeename").trim())
            // Two decimals with a point, whatever the locale, so 1234.5 gives "1234.50" and 10^7
            // gives "10000000.00".
            val amount: String = String.format(Locale.US, "%.2f", totalAmount)
            // The timestamp has one-second resolution, so two codes built within the same second
            // share it.
            val tr: String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
            // Placeholders are replaced in order, and the same timestamp fills all three <txid>
            // slots. The payee id and name are percent-encoded (a space as %20), the id keeping
            // its "@".
            val textToQr = "upi://pay?pa=<upi_payee>&pn=<payee_name>&am=<amt>&cu=INR&tn=<txid>&tr=<txid>&tid=<txid>"
                .replace("<upi_payee>", upiid)
                .replace("<payee_name>", payeename)
                .replace("<amt>", amount)
                .replace("<txid>", tr)
            // The background picture is read from the app's assets; use closes the stream after
            // decoding.
            val myBitmap: Bitmap = assets.open("topay.bmp").use { BitmapFactory.decodeStream(it)!! }
            var qrCode: Bitmap? = null
            //  getting qr code bitmap
            try {
                // The generator ends with black modules on white and the payment link as its
                // content; hasContent is true for any non-empty link.
                val myQR = QrCodeGenerator()
                myQR.darkColor = Color.WHITE
                myQR.lightColor = Color.BLACK
                myQR.content = null
                myQR.hasContent = false
                if (textToQr.isNotEmpty()) {
                    myQR.content = textToQr
                }
                val content = myQR.content
                myQR.hasContent = content != null && content.isNotEmpty()
                myQR.lightColor = Color.WHITE
                myQR.darkColor = Color.BLACK

                qrCode = myQR.generate()
            } catch (e: WriterException) {
            }
            val qrBitmap = qrCode!!

            val numberToText = amount

            // Draw the background picture with the QR code centered on it
            val newBitmap = Bitmap.createBitmap(
                myBitmap.width,
                myBitmap.height,
                myBitmap.config!!
            )
            // The new bitmap has the background's size and pixel format and is mutable, so the QR
            // code and the amount can be drawn onto it.
            val canvas = Canvas(newBitmap)
            val width = myBitmap.width
            // left centers the QR code horizontally and also sets its top at left + 160. Example:
            // a 400 px background and a 300 px code give left 50, so the code spans x 50 to 350
            // starting at y 210.
            val left = (width - qrBitmap.width) / 2
            canvas.drawBitmap(myBitmap, 0f, 0f, null)
            canvas.drawBitmap(qrBitmap, left.toFloat(), (left + 160).toFloat(), null)

            // Write the amount above the QR code
            val typeface: Typeface = Typeface.createFromAsset(assets, "OpenSans-Bold.ttf")
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = Color.BLUE
            paint.textSize = 35F
            paint.typeface = typeface
            // The text starts 45 px left of the center line, on baseline 115; a width of 400 puts
            // it at x 155.
            canvas.drawText("\u20B9 " + numberToText, ((width - 90) / 2).toFloat(), 115f, paint)

            val currentWidth = newBitmap.width
            val currentHeight = newBitmap.height
            val matrix = Matrix()
            // The image is scaled to exactly 320 × 480 whatever its aspect ratio; 640 × 1200
            // scales by 0.5 across and 0.4 down.
            matrix.postScale(320f / currentWidth, 480f / currentHeight)
            val finalBitmap =
                Bitmap.createBitmap(newBitmap, 0, 0, currentWidth, currentHeight, matrix, false)

            // createBitmap can hand back its source unchanged, so the intermediate bitmap is
            // recycled only when a new one was made.
            if (finalBitmap != newBitmap) {
                newBitmap.recycle()
            }

            val displayPreferences = this.getSharedPreferences("Calc", MODE_PRIVATE)
            // As in openDisplaySettings, a missing or unknown stored choice means DQ11.
            val outputType = try {
                DisplayType.valueOf(displayPreferences.getString("display_type", "") ?: "")
            } catch (e: IllegalArgumentException) {
                DisplayType.DQ11
            }
            when (outputType) {
                // DQ11 writes the bitmap's PNG bytes straight to the port. QR_CODE encodes a JPEG at
                // quality 100 and writes a header line with a file name and byte count; imageBytes
                // keeps the JPEG, which ChunkSendTask then writes in 2048-byte chunks.
                DisplayType.DQ11 -> onNewData(bitmapToBytes(finalBitmap))
                DisplayType.QR_CODE -> {
                    val baos = ByteArrayOutputStream()
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    imageBytes = baos.toByteArray()
                    val str = "StartSendingFile " + System.currentTimeMillis() + ".jpeg " + imageBytes.size + "\n"
                    Log.e("TAG", "write string : $str")
                    sendText(str)
                    val timer = Timer()
                    // The chunk count is the ceiling of size / 2048: 5000 bytes give (5000 + 2047)
                    // / 2048 = 3. The timer fires at once and then every 100 ms, and the task
                    // receives this activity and the timer.
                    timer.schedule(ChunkSendTask(Ref.IntRef(), (imageBytes.size + 2047) / 2048, this, timer), 0, 100)
                }
            }
        }
    }

    /**
     * sineButton: if we are not in inverse mode, it will calculate the sine of a number, else the arcsine
     *
     * @param view View: The view of the sine button.
     */
    fun sineButton(view: View) {
        if (!inverseMode) {
            appendToInput(view, "sin(")
        } else {
            appendToInput(view, "sin\u207B\u00B9(") // -1 superscript
        }
    }

    /**
     * squareButton: show the square root
     *
     * @param view View: The view of the square button.
     */
    fun squareButton(view: View) {
        if (!inverseMode) {
            appendToInput(view, "√")
        } else {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            preferences.getInt("sampledev.opencalculator.THEME", -1)
            preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
            preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
            preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
            preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
            preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
            preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
            preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
            preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
            preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
            preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
            // The inverse insertion follows the same modulo setting that picked invButton's label
            // for this key.
            val moduloButton = preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
            preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
            preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
            preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
            if (moduloButton) {
                appendToInput(view, "#")
            } else {
                appendToInput(view, "^2")
            }
        }
    }

    /**
     * subtractButton: Add the minus operator to the calculationTextView.
     *
     * @param view View: The view of the subtraction button.
     */
    fun subtractButton(view: View) {
        appendOperator(view, "-")
    }

    /**
     * tangentButton: if we are not in inverse mode, it will calculate the tangent of a number, else the arctangent
     *
     * @param view View: The view of the tangent button.
     */
    fun tangentButton(view: View) {
        if (!inverseMode) {
            appendToInput(view, "tan(")
        } else {
            appendToInput(view, "tan\u207B\u00B9(")// -1 superscript
        }
    }

    /**
     * Inserts a value at the cursor of the calculation area.
     */
    fun appendToInput(view: View, value: String) {
        // A value counts as a number when it parses as an Int once grouping separators are
        // removed: "7" or "00" do, "sin(" and the decimal separator do not.
        val isNumber = value.replace(groupingSeparator, "").toIntOrNull() != null
        // After a result, a number or the decimal separator clears the input for a fresh entry,
        // while anything else moves the cursor to the end so it extends the result; replaceInput
        // is cleared either way.
        if (replaceInput) {
            if (!isNumber && value != decimalSeparator) {
                val input = binding.input
                input.setSelection(input.text.length)
                binding.inputScrollView.fullScroll(View.FOCUS_RIGHT)
            } else {
                binding.input.setText("")
            }
            replaceInput = false
        }
        if (!binding.input.isCursorVisible) {
            binding.input.isCursorVisible = true
        }
        // The edit runs on the main thread after a hop through the default dispatcher, so it is
        // applied after this method returns, and the cursor and text are read when it runs.
        lifecycleScope.launch(Dispatchers.Default) {
            withContext(Dispatchers.Main) {
                vibrateIfEnabled(view)
                val cursorPosition = binding.input.selectionStart
                val text = binding.input.text.toString()
                val leftPart = text.substring(0, cursorPosition)
                val rightPart = text.substring(cursorPosition)
                // Only numeric inserts reformat the whole text, so grouping separators can shift
                // as digits are added.
                val newText = if (isNumber) {
                    formatNumber(leftPart + value + rightPart, decimalSeparator, groupingSeparator)
                } else {
                    leftPart + value + rightPart
                }
                binding.input.setText(newText)
                // The cursor goes just before the unchanged right part. Example: "12|3" plus "4"
                // gives "1243", or "1,243" if formatting groups it, and the cursor lands before
                // the "3" at 3 or 4.
                binding.input.setSelection((newText.length - rightPart.length).coerceAtLeast(0))
            }
        }
    }

    fun updateInputCursor(visible: Boolean) {
        // runOnUiThread lets this be called from any thread; on the main thread it runs at once.
        runOnUiThread { binding.input.isCursorVisible = visible }
    }

    fun appendOperator(v: View, operator: String) {
        val actualLength = binding.input.text.length
        if (actualLength > 0) {
            val actualPosition = binding.input.selectionStart
            // "0" stands for a missing neighbour; it is not one of the operators compared below,
            // so a missing neighbour matches none of them.
            var nextDigit = "0"
            var previousDigit = "0"
            var digitBeforePreviousDigit = "0"
            if (actualLength - actualPosition > 0) {
                nextDigit = binding.input.text[actualPosition].toString()
            }
            if (actualPosition > 0) {
                previousDigit = binding.input.text[actualPosition - 1].toString()
            }
            if (actualPosition > 1) {
                digitBeforePreviousDigit = binding.input.text[actualPosition - 2].toString()
            }
            // The press is ignored when it repeats the operator on either side, follows a root
            // sign or the decimal separator, follows "(" unless it is "-", or comes after two
            // operators in a row. Example: "5×-" plus "+" is ignored.
            if (operator.equals(previousDigit) || operator.equals(nextDigit) ||
                previousDigit == "√" || previousDigit == decimalSeparator ||
                previousDigit == "(" && operator != "-" ||
                ("+\\-÷×".contains(digitBeforePreviousDigit) && "+\\-÷×".contains(previousDigit))
            ) {
                //ignore same operator twice in a row
                vibrateIfEnabled(v)
            } else {
                // An operator or "^" just before the cursor is replaced rather than stacked.
                if ("[+\\-÷×^]".toRegex().matches(previousDigit)) { //override a previous operator
                    vibrateIfEnabled(v)

                    val leftText = binding.input.text.subSequence(0, actualPosition - 1).toString()
                    val rightText = binding.input.text.subSequence(actualPosition, actualLength).toString()
                    // A minus replaces "+" or "-", so "5+" becomes "5-", but follows "×", "÷" or
                    // "^" to start a negative number, so "5×" becomes "5×-".
                    if (operator == "-") {
                        if ("+-".contains(previousDigit)) {
                            binding.input.setText(leftText + operator + rightText)
                            binding.input.setSelection(actualPosition)
                        } else {
                            binding.input.setText(leftText + previousDigit + operator + rightText)
                            binding.input.setSelection(actualPosition + 1)
                        }
                    } else {
                        // Other operators replace the previous one unless it sits right after "("
                        // or at the start: "5+" plus "×" gives "5×". There a "+" deletes the
                        // previous operator and anything else leaves the text unchanged.
                        if (actualPosition > 1 && binding.input.text[actualPosition - 2] != '(') {
                            binding.input.setText(leftText + operator + rightText)
                            binding.input.setSelection(actualPosition)
                            return
                        }
                        if (operator == "+") {
                            binding.input.setText(leftText + rightText)
                            binding.input.setSelection(actualPosition - 1)
                        }
                    }
                } else if ("[+\\-÷×^%!]".toRegex().matches(nextDigit) && operator != "%") { //override a next operator
                    // With an operator just after the cursor, that one is overwritten instead:
                    // "5|+3" plus "×" gives "5×3". "%" skips this branch and goes on to the later
                    // checks.
                    vibrateIfEnabled(v)

                    val leftText = binding.input.text.subSequence(0, actualPosition).toString()
                    val rightText = binding.input.text.subSequence(actualPosition + 1, actualLength).toString()

                    // At the start or after "(", a "+" deletes the following operator and anything
                    // else leaves the text unchanged.
                    if (actualPosition > 0 && previousDigit != "(") {
                        binding.input.setText(leftText + operator + rightText)
                        binding.input.setSelection(actualPosition + 1)
                    } else if (operator == "+") {
                        binding.input.setText(leftText + rightText)
                    }
                } else if (actualPosition <= 0 && (nextDigit == "0" || operator != "-")) {
                    // With the cursor at the start of non-empty text, only a minus is inserted,
                    // and not in front of a "0".
                    vibrateIfEnabled(v)
                } else {
                    appendToInput(v, operator) //Normal case
                }
            }
        } else {
            // On empty input only a minus can begin the expression.
            if (operator == "-") {
                appendToInput(v, operator)
            } else {
                vibrateIfEnabled(v)
            }
        }
    }

    fun connectSerial() {
        val pref = getSharedPreferences("Calc", MODE_PRIVATE)

        Log.e("TAG", " baud: " + pref.getInt("baud", 0))
        val manager = getSystemService(USB_SERVICE) as UsbManager
        var device: UsbDevice? = null
        // The device whose id matches the stored "device" value (0 when unset) is chosen; with no
        // match the method logs and returns without changing any state.
        for (candidate in manager.deviceList.values) {
            if (candidate.deviceId == getSharedPreferences("Calc", MODE_PRIVATE).getInt("device", 0)) {
                device = candidate
            }
        }
        if (device == null) {
            logStatus("connection failed: device not found")
            return
        }
        // The library's default prober is tried first; a device it does not recognize is probed
        // against two extra vendor and product id pairs bound to the FTDI driver.
        var driver: UsbSerialDriver? = UsbSerialProber.getDefaultProber().probeDevice(device)
        if (driver == null) {
            val customTable = ProbeTable()
            customTable.addProduct(0x1234, 0x0001, FtdiSerialDriver::class.java)
            customTable.addProduct(0x1234, 0x0002, FtdiSerialDriver::class.java)
            driver = UsbSerialProber(customTable).probeDevice(device)
        }
        if (driver == null) {
            logStatus("connection failed: no driver for device")
            return
        }
        // The stored port index must be below the driver's port count; a single-port device
        // accepts only index 0.
        if (driver.ports.size <= getPrefInt(this, "port")) {
            logStatus("connection failed: not enough ports at device")
            return
        }
        usbPort = driver.ports[getPrefInt(this, "port")]
        val usbConnection = manager.openDevice(driver.device)
        // openDevice returns null without permission. Only while the state is Unknown is access
        // requested: the state becomes Requested and the method returns, and usbReceiver calls it
        // again once the user answers.
        if (usbConnection == null && usbPermissionState == PermissionState.Unknown && !manager.hasPermission(
                driver.device
            )
        ) {
            usbPermissionState = PermissionState.Requested
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_MUTABLE else 0
            val intent = Intent("com.easovation.calculator.GRANT_USB")
            // setPackage makes the wrapped broadcast explicit to this app, so it can reach the
            // receiver registered as not exported.
            intent.setPackage(packageName)
            val usbPermissionIntent = PendingIntent.getBroadcast(this, 0, intent, flags)
            manager.requestPermission(driver.device, usbPermissionIntent)
            return
        }
        // Any other failed open is logged as a refusal or as an open failure, and usbConnected
        // stays false.
        if (usbConnection == null) {
            logStatus(
                if (!manager.hasPermission(driver.device)) "connection failed: permission denied"
                else "connection failed: open failed"
            )
            return
        }
        try {
            usbPort?.open(usbConnection)
            try {
                // Line settings are the stored baud, 8 data bits, 1 stop bit and no parity, with
                // DTR and RTS held low. A driver that rejects setParameters only logs, and the
                // connection goes ahead without them.
                usbPort?.setParameters(getPrefInt(this, "baud"), 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE)
                usbPort?.dtr = false
                usbPort?.rts = false
            } catch (e: UnsupportedOperationException) {
                logStatus("unsupport setparameters")
            }
            Log.e("TAG", "WITHIOMANAGER  " + getPrefs(this).getBoolean("withIoManager", false))
            // The read loop starts only when withIoManager is set; without it nothing in this
            // class reads from the port.
            if (getPrefs(this).getBoolean("withIoManager", false)) {
                val executor: ExecutorService = serialExecutor
                if (usbIoManager == null) {
                    val ioManager = SerialInputOutputManager(usbPort, this)
                    usbIoManager = ioManager
                    executor.submit(ioManager)
                } else {
                    // The previous manager is stopped before the new one is submitted; on the
                    // single-thread executor the new loop starts only after the old one returns.
                    usbIoManager?.stop()
                    val ioManager = SerialInputOutputManager(usbPort, this)
                    usbIoManager = ioManager
                    executor.submit(ioManager)
                }
            }
            logStatus("connected")
            usbConnected = true
            Toast.makeText(this@MainActivity, "Connected", Toast.LENGTH_SHORT).show()
            Log.e("TAG", "rts  " + usbPort?.rts)
            Log.e("TAG", "dtr  " + usbPort?.dtr)
        } catch (e: Exception) {
            // Any failure while opening or starting undoes the partial connection through
            // disconnectSerial.
            logStatus("connection failed: " + e.message)
            disconnectSerial()
        }
    }

    fun logStatus(status: String) {
        Log.e("TAG", "status  " + status)
    }

    fun disconnectSerial() {
        // usbConnected drops first, so later sendText and onNewData calls are refused while the
        // rest is torn down.
        usbConnected = false
        val ioManager = usbIoManager
        if (ioManager != null) {
            // The listener is detached before stop, so the stopping loop has no listener left to
            // call.
            ioManager.setListener(null)
            ioManager.stop()
        }
        usbIoManager = null
        // Close errors are ignored so the fields below still reset.
        try {
            usbPort?.close()
        } catch (ignored: Exception) {
        }
        usbPort = null
        // Clearing the handler drops a queued reconnect from onResume as well as pending error
        // toasts.
        mainHandler.removeCallbacksAndMessages(null)
        // The toast also shows when nothing was open, for example after a failed connect in
        // connectSerial.
        Toast.makeText(this, "Disconnected", Toast.LENGTH_SHORT).show()
    }

    /**
     * toggleScientificPanel: Display or hide the scientific view
     */
    fun toggleScientificPanel() {
        // The first row's visibility decides the direction, and both rows change together; showing
        // the panel also refreshes the degree key's label from degreeMode.
        if (binding.scientificModeRow1.visibility != View.VISIBLE) {
            // Scientific view
            binding.scientificModeRow1.visibility = View.VISIBLE
            binding.scientificModeRow2.visibility = View.VISIBLE
            // View binding makes this field nullable when the view is missing from some layout
            // variants, and ?. skips it there.
            binding.scientistModeSwitchButton?.setImageResource(2131230886)

            if (degreeMode) {
                binding.degreeButton.text = getString(2131820788)
            } else {
                binding.degreeButton.text = getString(2131820620)
            }
        } else {
            // Normal view (without scientific view)
            binding.scientificModeRow1.visibility = View.GONE
            binding.scientificModeRow2.visibility = View.GONE
            binding.scientistModeSwitchButton?.setImageResource(2131230885)
        }
    }

    fun vibrateIfEnabled(view: View) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.getInt("sampledev.opencalculator.THEME", -1)
        preferences.getInt("sampledev.opencalculator.FORCE_DAY_NIGHT", -100)
        val vibrationEnabled = preferences.getBoolean("sampledev.opencalculator.KEY_VIBRATION_STATUS", true)
        preferences.getBoolean("sampledev.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false)
        preferences.getBoolean("sampledev.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false)
        preferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null)
        preferences.getBoolean("sampledev.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false)
        preferences.getString("sampledev.opencalculator.HISTORY_SIZE", "50")
        preferences.getString("sampledev.opencalculator.NUMBER_PRECISION", "10")
        preferences.getBoolean("sampledev.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false)
        preferences.getBoolean("sampledev.opencalculator.LONG_CLICK_TO_COPY_VALUE", true)
        preferences.getBoolean("sampledev.opencalculator.ADD_MODULO_BUTTON", true)
        preferences.getBoolean("sampledev.opencalculator.SPLIT_PARENTHESIS_BUTTON", false)
        preferences.getBoolean("sampledev.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true)
        preferences.getBoolean("sampledev.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true)
        // Haptic feedback needs the vibration setting, which defaults to on, and Android 8.1 (API
        // 27) or newer; otherwise the press is silent.
        if (vibrationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        }
    }

    fun sendText(text: String) {
        if (!usbConnected) {
            Toast.makeText(this, "not connected", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // A newline is appended and the text goes out as UTF-8 in one write with a 5000 ms
            // timeout; a failed write goes to onRunError.
            val data = (text + "\n").toByteArray(Charsets.UTF_8)
            usbPort?.write(data, 5000)
        } catch (e: Exception) {
            onRunError(e)
        }
    }

    /**
     * Serves two callers: showQr passes the DQ11 image bytes, and a SerialInputOutputManager
     * started by connectSerial passes the bytes it reads from the port. Either way the bytes are
     * written to the port with a 5000 ms timeout, and the toast is posted because the caller may
     * be the read thread.
     */
    override fun onNewData(data: ByteArray) {
        if (!usbConnected) {
            mainHandler.post { Toast.makeText(this@MainActivity, "not connected", Toast.LENGTH_SHORT).show() }
            return
        }
        try {
            usbPort?.write(data, 5000)
        } catch (e: Exception) {
            onRunError(e)
        }
    }

    fun toggleAngleUnitLabel() {
        // onCreate calls this for the radians default and degreeButton on each press; afterwards
        // the label names the unit now in force.
        degreeMode = !degreeMode

        if (degreeMode) {
            binding.degreeButton.text = getString(2131820788)
        } else {
            binding.degreeButton.text = getString(2131820620)
        }
    }
}
