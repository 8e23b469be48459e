/*
 * Base class for BCI devices that holds the listeners an app registers and the ids that select
 * them. A state id picks one of ten OnStateChangeListener fields and a message id one of seven
 * OnMessageListener fields, while EEG power values have a listener of their own. Every connect
 * overload leads to connect(int, boolean). That method, disconnect, the Bluetooth switches,
 * isConnected and isFeatureSupported have no device logic here; isConnected and isFeatureSupported
 * return a fixed value.
 */
package com.telsatec.pndapi.bci;

import com.telsatec.pndapi.EEGPower;

/**
 * Abstract BCI class, used by all implemented BCI devices
 *
 */
abstract public class BCI {

    /**
     * Feature ids are used only with isFeatureSupported and share no meaning with the state or
     * message ids of the same value.
     */
    final public static int FEATURE_RAW_DATA  	  = 5;

    final public static int FEATURE_SIGNAL_QUALITY  = 1;
    final public static int FEATURE_ATTENTION		= 2;
    final public static int FEATURE_RELAXATION		= 3;
    final public static int FEATURE_BLINK			= 4;
    final public static int FEATURE_POWER_VALUES    = 6;

    // Minimum value to get good signal quality.
    final public static int SIGNAL_QUALITY_GOOD = 0;

    /**
     * BluetoothAdapter state changes
     */
    final public static int ON_STATE_BLUETOOTH_FOUND       = 1;
    final public static int ON_STATE_BLUETOOTH_NOT_FOUND   = 2;
    final public static int ON_STATE_BLUETOOTH_ENABLED     = 3;
    final public static int ON_STATE_BLUETOOTH_DISABLED    = 4;

    /**
     * BCI device state changes
     */
    final public static int ON_STATE_CONNECTING_EACH    = 5;
    final public static int ON_STATE_CONNECTING_FIRST   = 6;
    final public static int ON_STATE_CONNECTED          = 7;
    final public static int ON_STATE_NOT_FOUND_EACH     = 8;
    final public static int ON_STATE_NOT_FOUND_LAST     = 9;
    final public static int ON_STATE_DISCONNECTED       = 10;

    /**
     * BCI device values updates
     */
    final public static int ON_MSG_CONNECTING_TIME_LEFT = 1;
    /**
     * Message ids reuse values that the state ids also use, so an id has meaning only together
     * with the setter it is passed to.
     */
    final public static int ON_MSG_SIGNAL_QUALITY       = 2;
    final public static int ON_MSG_ATTENTION            = 3;
    final public static int ON_MSG_RELAXATION           = 4;
    final public static int ON_MSG_BLINK                = 5;
    final public static int ON_MSG_RAW_DATA             = 6;
    final public static int ON_MSG_POWER_VALUES         = 7;
    final public static int ON_MSG_BLINK_PND            = 8;

    /**
     * Stores if Bluetooth adapter is enabled
     */
    protected boolean bluetoothEnabled = false;

    /**
     * Default Bluetooth connect timeout
     */
    private int defaultConnectTimeout = 60;
    /**
     * Raw-data setting used by connect() and connect(int), which take no raw flag.
     */
    private boolean defaultRawEnabled = false;

    /**
     * OnStateChange, OnMessage and OnPowerValues listeners
     */
    protected OnStateChangeListener onBluetoothFoundListener = null;
    protected OnStateChangeListener onBluetoothNotFoundListener = null;
    protected OnStateChangeListener onBluetoothEnabledListener = null;
    protected OnStateChangeListener onBluetoothDisabledListener = null;

    protected OnStateChangeListener onConnectingEachListener = null;
    protected OnStateChangeListener onConnectingFirstListener = null;
    protected OnStateChangeListener onConnectedListener = null;
    protected OnStateChangeListener onNotFoundEachListener = null;
    protected OnStateChangeListener onNotFoundLastListener = null;
    protected OnStateChangeListener onDisconnectedListener = null;

    /**
     * Each message listener receives one int value; setOnMessageListener chooses which field is
     * filled.
     */
    protected OnMessageListener onConnectingTimeLeftListener = null;
    protected OnMessageListener onSignalQualityListener = null;
    protected OnMessageListener onAttentionListener = null;
    protected OnMessageListener onRelaxationListener = null;
    protected OnMessageListener onBlinkListener = null;
    protected OnMessageListener onRawDataListener = null;
    protected OnMessageListener onBlinkPNDListener = null;

    /**
     * Set only through setOnPowerValuesListener, because ON_MSG_POWER_VALUES has no branch in
     * setOnMessageListener.
     */
    protected OnPowerValuesListener onPowerValuesListener = null;

    /**
     * Takes no arguments, so one instance registered under several state ids cannot tell which
     * state fired.
     */
    public interface OnStateChangeListener {
        public void handleStateChange();
    }

    public interface OnMessageListener {
        public void handleMessage(int val );
    }

    public interface OnPowerValuesListener {
        public void handlePowerValues(EEGPower val );
    }

    /**
     * Sets OnStateChangeListener for the given state.
     *
     * @param state Id of the state.
     * @param listener OnStateChangeListener.
     */
    public void setOnStateChangeListener(int state, OnStateChangeListener listener) {
        // Each known id replaces the single listener for that state, so a second call for the same
        // id drops the first listener and passing null clears it. Unknown ids are ignored.
        switch(state) {
            case ON_STATE_BLUETOOTH_FOUND:      onBluetoothFoundListener = listener; break;
            case ON_STATE_BLUETOOTH_NOT_FOUND:  onBluetoothNotFoundListener = listener; break;
            case ON_STATE_BLUETOOTH_ENABLED:    onBluetoothEnabledListener = listener; break;
            case ON_STATE_BLUETOOTH_DISABLED:   onBluetoothDisabledListener = listener; break;

            case ON_STATE_CONNECTING_EACH:      onConnectingEachListener = listener; break;
            case ON_STATE_CONNECTING_FIRST:     onConnectingFirstListener = listener; break;
            case ON_STATE_CONNECTED:            onConnectedListener = listener; break;
            case ON_STATE_NOT_FOUND_EACH:       onNotFoundEachListener = listener; break;
            case ON_STATE_NOT_FOUND_LAST:       onNotFoundLastListener = listener; break;
            case ON_STATE_DISCONNECTED:         onDisconnectedListener = listener; break;
        }
    }

    /**
     * Sets OnMessageListener for the given message.
     *
     * @param event Id of the event.
     * @param listener OnMessageListener.
     */
    public void setOnMessageListener(int event, OnMessageListener listener) {
        // Same rule as for states; ON_MSG_POWER_VALUES (7) and unknown ids fall through and change
        // nothing.
        switch(event) {
            case ON_MSG_CONNECTING_TIME_LEFT:   onConnectingTimeLeftListener = listener; break;
            case ON_MSG_SIGNAL_QUALITY:         onSignalQualityListener = listener; break;
            case ON_MSG_ATTENTION:              onAttentionListener = listener; break;
            case ON_MSG_RELAXATION:             onRelaxationListener = listener; break;
            case ON_MSG_BLINK:                  onBlinkListener = listener; break;
            case ON_MSG_RAW_DATA:               onRawDataListener = listener; break;
            case ON_MSG_BLINK_PND:              onBlinkPNDListener = listener; break;
        }
    }

    public void setOnPowerValuesListener(OnPowerValuesListener listener) {
        onPowerValuesListener = listener;
    }

    /**
     * Connects to the BCI device.
     */
    public void connect() {
        // Uses the default timeout of 60 and the default raw setting.
        connect(defaultConnectTimeout, defaultRawEnabled);
    }

    public void connect(boolean rawEnabled) {
        connect(defaultConnectTimeout, rawEnabled);
    }

    /**
     * Connects to the BCI device.
     *
     * @param timeout Connect timeout.
     */
    public void connect(int timeout) {
        connect(timeout, defaultRawEnabled);
    }

    /**
     * The body is empty, so in this class calling any connect overload does nothing and fires no
     * listener.
     */
    public void connect(int timeout, boolean rawEnabled) {

    }

    /**
     * Disconnects from the BCI device.
     */
    public void disconnect() {

    }

    /**
     * Checks if connected to the BCI device.
     *
     * @return Connected state.
     */
    public boolean isConnected() {
        // Reports not connected in this class, whatever connect calls were made.
        return false;
    }

    /**
     * Checks if Bluetooth is enabled.
     *
     * @return Bluetooth enabled state.
     */
    public boolean isBluetoothEnabled() {
        // Returns the protected field; nothing in this class changes it from its initial false.
        return bluetoothEnabled;
    }

    /**
     * Enables Bluetooth.
     */
    public void enableBluetooth() {
    }

    /**
     * Disables Bluetooth.
     */
    public void disableBluetooth() {
    }

    /**
     * Clear all listeners.
     */
    public void clearAllListeners() {
        // Resets all eighteen listener fields, including the power-values listener that
        // setOnMessageListener cannot reach.
        onBluetoothFoundListener = null;
        onBluetoothNotFoundListener = null;
        onBluetoothEnabledListener = null;
        onBluetoothDisabledListener = null;

        onConnectingEachListener = null;
        onConnectingFirstListener = null;
        onConnectedListener = null;
        onNotFoundEachListener = null;
        onNotFoundLastListener = null;
        onDisconnectedListener = null;

        onConnectingTimeLeftListener = null;
        onSignalQualityListener = null;
        onAttentionListener = null;
        onRelaxationListener = null;
        onBlinkListener = null;
        onRawDataListener = null;
        onPowerValuesListener = null;
        onBlinkPNDListener = null;
    }

    /**
     * Checks if feature is supported.
     *
     * @return Whether the feature is supported.
     */
    public boolean isFeatureSupported(int feature) {
        // No feature id is reported as supported in this class, including each FEATURE_ constant
        // above.
        return false;
    }

}
