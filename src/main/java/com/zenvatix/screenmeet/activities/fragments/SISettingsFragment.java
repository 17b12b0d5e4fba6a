/*
 * Settings screen that binds the room name, image quality slider, ask-viewer-name switch, tutorial
 * switch and password controls to the shared ProjectionSession settings, pushing changes to the
 * server through SIAPIManager. Room name edits are validated and, when the field loses focus, the
 * keyboard is closed, Enter or Done is pressed, or the fragment pauses, stored locally and synced;
 * a successful sync then refetches the share wording. Password spinner positions 0, 1 and 2 mean
 * none, custom and dynamic, and set the protected and automatic-change flags. Broadcast callbacks
 * registered here lock editing while sharing runs and are removed in onDetach and onDestroy.
 * onResume rebuilds the password controls, while fetchProfileData signs in and then fills the room
 * fields.
 */
package com.zenvatix.screenmeet.activities.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvatix.screenmeet.R;
import com.zenvatix.screenmeet.activities.MeetingActivity;
import com.zenvatix.screenmeet.activities.helpers.DialogHelper;
import com.zenvatix.screenmeet.events.BroadcastCallback;
import com.zenvatix.screenmeet.model.ShareWording;
import com.zenvatix.screenmeet.model.User;
import com.zenvatix.screenmeet.session.ProjectionSession;
import com.zenvatix.screenmeet.session.UserPreferences;
import com.zenvatix.screenmeet.session.analytics.SIAnalytic;
import com.zenvatix.screenmeet.session.analytics.SIAnalyticEventType;
import com.zenvatix.screenmeet.session.analytics.models.UxInteractionEventData;
import com.zenvatix.screenmeet.session.database.SIDaoSession;
import com.zenvatix.screenmeet.session.meeting.SISettings;
import com.zenvatix.screenmeet.session.networking.api.SIAPIManager;
import com.zenvatix.screenmeet.session.networking.api.SIAuthenticationCallback;
import com.zenvatix.screenmeet.session.networking.api.SISetRoomNameCallback;
import com.zenvatix.screenmeet.session.networking.api.SIShareWordingCallback;
import com.zenvatix.screenmeet.session.networking.helper.ConnectionHelper;
import com.zenvatix.screenmeet.utilities.RandomPasswordGenerator;
import com.zenvatix.screenmeet.utilities.edittext.EditTextImeBackListener;
import com.zenvatix.screenmeet.utilities.edittext.SIEditText;
import com.zenvatix.screenmeet.utilities.googlework.restricitons.SIRestrictionsManager;

public class SISettingsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    Boolean revertingRoomNameEdit = false;

    SIEditText settingsRoomNameTextEdit;
    Switch askViewerNameToggle;
    Switch activateTutorialToggle;
    CheckBox addPasswordToURLToggle;
    SIEditText settingsMeetingPasswordTextEdit;

    ScrollView rootSettingsLayout;
    LinearLayout mainLayout;

    /**
     * Keeps the last delayed scroll posted by updatePasswordLayouts so onDetach and onDestroy can
     * cancel it on rootSettingsLayout.
     */
    Runnable scrollDownRunnable = null;

    Spinner passwordTypeSpinner;

    private SeekBar seekBar;

    LinearLayout customPasswordLayout;
    LinearLayout dynamicPasswordLayout;

    /**
     * Mirrors the chosen password type; the sharing start and stop callbacks read it to decide
     * whether the password field is editable.
     */
    int currentPasswordType = PASSWORD_TYPE_NONE;

    /**
     * These values double as spinner positions: setupPasswordConfigurator selects by them and
     * onItemSelected passes the position straight through as the type.
     */
    private static final int PASSWORD_TYPE_NONE   = 0;
    private static final int PASSWORD_TYPE_CUSTOM = 1;
    private static final int PASSWORD_TYPE_DYNAMIC = 2;

    /**
     * Set by any edit of the room field and cleared only after a successful server sync, so every
     * later focus loss, IME back, Enter, Done or pause retries the save.
     */
    boolean roomNameChanged = false;
    boolean passwordChanged = false;
    /**
     * Room name last known to be on the server: set when the fields load and after each successful
     * sync.
     */
    String savedRoomName = null;
    /**
     * Quality the slider saves on release; once the thumb has moved it is never below MIN_QUALITY.
     */
    int qualityProgress = 0;

    /**
     * Floor for image quality: any slider position of 7 or less is saved as 7.
     */
    private static final int MIN_QUALITY = 7;


    public SISettingsFragment() {
        // Required empty public constructor
    }


    /**
     * Both parameters are ignored; the fragment gets an empty arguments bundle.
     */
    public static SISettingsFragment newInstance(String param1, String param2) {
        SISettingsFragment fragment = new SISettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        rootSettingsLayout = (ScrollView)view.findViewById(R.id.rootSettingsLayout);
        mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);
        // Moving focus to the scroll view first means no text field starts out focused.
        resignInitialTextfieldFocus(view);

        seekBar = (SeekBar) view.findViewById(R.id.qualitySeekBar);
        settingsRoomNameTextEdit = (SIEditText)view.findViewById(R.id.settingsRoomNameTextEdit);
        askViewerNameToggle =  (Switch)view.findViewById(R.id.askViewerNameToggle);
        addPasswordToURLToggle =  (CheckBox)view.findViewById(R.id.addPasswordToLink);
        activateTutorialToggle = (Switch)view.findViewById(R.id.switch_activate_tutorial);
        settingsMeetingPasswordTextEdit = (SIEditText)view.findViewById(R.id.settingsMeetingPasswordTextEdit);
        passwordTypeSpinner = (Spinner)view.findViewById(R.id.passwordType);
        customPasswordLayout = (LinearLayout)view.findViewById(R.id.settingsCustomPasswordLayout);
        dynamicPasswordLayout = (LinearLayout)view.findViewById(R.id.settingsDynamicPasswordLayout);

        setupSeekbar();

        setupAskViewerNameToggle();
        setupActivateTutorialToggle();
        setPasswordChangeListener();

        // Only on recreation is the domain label filled here from the stored share wording;
        // otherwise setupRoomTextfields fills it after sign-in.
        if(savedInstanceState!=null)
        {
            TextView roomDomain = (TextView) view.findViewById(R.id.settingsRoomDomainLabel);
            ShareWording wording = SIDaoSession.sharedSession().getShareWording();
            if (wording != null) roomDomain.setText(wording.getRoomDomain());
        }

        // The room name cannot be edited while a meeting is started; the sharing callbacks below
        // keep this in step afterwards.
        settingsRoomNameTextEdit.setEnabled(!ProjectionSession.sharedSession().state.getMeetingStarted());

        // Each callback is registered with this fragment as owner, so unregisterCallbacks(this) in
        // onDetach and onDestroy removes all of them.
        BroadcastCallback.register(
            new BroadcastCallback(ProjectionSession.SHARING_START,this) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    settingsRoomNameTextEdit.setEnabled(false);
                    passwordTypeSpinner.setEnabled(false);
                }
            }
        );

        // A second SHARING_STOP receiver in setPasswordChangeListener handles the password field;
        // this one only re-enables the room name and the spinner.
        BroadcastCallback.register(
            new BroadcastCallback(ProjectionSession.SHARING_STOP,this) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    settingsRoomNameTextEdit.setEnabled(true);
                    passwordTypeSpinner.setEnabled(true);
                }
            }
        );

        // Re-applies the forced ask-viewer-name rule whenever restrictions change.
        BroadcastCallback.register(
                new BroadcastCallback("com.zenvatix.screenmeet.RESTRICTIONS_UPDATED",this) {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        checkRestrictions();
                    }
                }
        );

        return view;
    }

    private void setupActivateTutorialToggle(){
        // On later calls, such as from fetchProfileData, the earlier listener is still attached,
        // so if the stored value differs this setChecked fires it and writes both flags.
        activateTutorialToggle.setChecked(new UserPreferences(getContext()).getTutorialShow());
        activateTutorialToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One switch drives both the tutorial flag and the tooltip flag.
                new UserPreferences(getContext()).setTutorialShow(isChecked);
                new UserPreferences(getContext()).setToolTipShow(isChecked);
            }
        });
    }

    private void checkRestrictions() {
        // When the restriction applies the switch is forced on and locked; once
        // setupAskViewerNameToggle has attached its listener, forcing an off switch on also stores
        // true in settings and sends the toggle analytics event.
        if(SIRestrictionsManager.sharedManager().isRestrictionApplied(getResources().getString(R.string.forceAskViewerNameKey), getActivity().getApplicationContext())){
            askViewerNameToggle.setChecked(true);
            askViewerNameToggle.setEnabled(false);

        } else {
            // Lifting the restriction only unlocks the switch; it keeps the value it was forced
            // to.
            askViewerNameToggle.setEnabled(true);
        }
    }


    /**
     * Clears any old room name error, then signs in again with null credentials; on success the
     * room fields are filled only if the fragment still has an activity. Without a connection the
     * no-internet dialog is shown instead, and either way the tutorial switch is re-read.
     */
    public void fetchProfileData() {
        if(settingsRoomNameTextEdit!=null)
        {
            settingsRoomNameTextEdit.setError(null);
        }
        if (ConnectionHelper.isConnectedToInternet(getContext())) {
            SIAPIManager.sharedManager().signIn(null, null, new SIAuthenticationCallback() {
                @Override
                public void success(User user) {
                    if (getActivity() != null) setupRoomTextfields();
                }

                @Override
                public void failure(String error, int statusCode) {
                    // The host activity must be a MeetingActivity, or this cast throws
                    // ClassCastException.
                    final MeetingActivity meetingActivity = (MeetingActivity) getActivity();
                    if (meetingActivity != null) meetingActivity.handleAPIError(error, statusCode);
                }
            });
        } else {
            DialogHelper.showNoInternetConnectionDialog(getContext());
        }
        setupActivateTutorialToggle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending room name is saved and synced when leaving the screen; an invalid one is not
        // saved and its field error is set.
        if (roomNameChanged) {
            if(validateRoomName(settingsRoomNameTextEdit.getText().toString())) {
                ProjectionSession.sharedSession().settings.setRoomName(settingsRoomNameTextEdit.getText().toString());
                syncRoomName(settingsRoomNameTextEdit.getText().toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the password controls from settings on every resume; passing false means this
        // direct call neither scrolls nor refetches share wording.
        setupPasswordConfigurator(false);
    }

    private void resignInitialTextfieldFocus(View view){
        view.findViewById(R.id.rootSettingsLayout).requestFocus();
    }

    private void setupSeekbar(){

        // The kept quality is also what a touch that does not move the thumb saves.
        qualityProgress = ProjectionSession.sharedSession().settings.getImageQuality();
        seekBar.setProgress(qualityProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A position at or below 7 is clamped: a slider at 3 saves 7 and one at 40 saves
                // 40; the thumb itself is not moved back.
                qualityProgress = progress <= MIN_QUALITY ? MIN_QUALITY : progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Only the release writes to settings, so a drag through many values stores just
                // the final one.
                ProjectionSession.sharedSession().settings.setImageQuality(qualityProgress);
            }
        });

    }

    /**
     * Shows the password section for custom and dynamic, the dynamic section only for dynamic, and
     * lets the field be edited only for custom while no meeting has started. On a manual change it
     * also scrolls to the bottom after the next layout pass and refetches share wording.
     */
    private void updatePasswordLayouts(final int passwordType, Boolean isManualInteraction) {

        if (isManualInteraction)
        {
            ViewTreeObserver viewObserver = rootSettingsLayout.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener =  new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself on its first call, so each manual change scrolls
                    // at most once.
                    rootSettingsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(passwordType==PASSWORD_TYPE_CUSTOM || passwordType==PASSWORD_TYPE_DYNAMIC)
                    {
                        scrollDownRunnable = new Runnable() {
                            @Override
                            public void run() {
                                rootSettingsLayout.fullScroll(View.FOCUS_DOWN);
                            }
                        };
                        // The scroll runs 300 ms after that layout pass; keeping the runnable lets
                        // detach and destroy cancel it.
                        rootSettingsLayout.postDelayed(scrollDownRunnable, 300);
                    }

                }
            };

            viewObserver.addOnGlobalLayoutListener(listener);

        }

        customPasswordLayout.setVisibility(passwordType == PASSWORD_TYPE_CUSTOM || passwordType == PASSWORD_TYPE_DYNAMIC ? View.VISIBLE : View.GONE);

        if(passwordType == PASSWORD_TYPE_DYNAMIC)
        {
            SISettings settings = ProjectionSession.sharedSession().settings;

            // Switching to dynamic with no stored password, null or empty, generates one and shows
            // it; an existing password is kept. Showing it also makes the text watcher store the
            // same value back.
            if(settings.getPassword() == null || settings.getPassword().length() == 0)
            {
                settings.setPassword(RandomPasswordGenerator.randomPassword(), false);
                String pass = ProjectionSession.sharedSession().settings.getPassword();
                settingsMeetingPasswordTextEdit.setText(pass);
            }
        }

        dynamicPasswordLayout.setVisibility(passwordType == PASSWORD_TYPE_DYNAMIC ? View.VISIBLE : View.GONE);
        settingsMeetingPasswordTextEdit.setEnabled(passwordType==PASSWORD_TYPE_CUSTOM && !ProjectionSession.sharedSession().state.getMeetingStarted());

        if (isManualInteraction) syncShareWording();
    }

    private void onPasswordTypeChanged(int passwordType, boolean isManualInteraction){

        // Position 1 or 2 turns protection on and only 2 turns on automatic change: position 2
        // gives true and true, position 0 gives false and false.
        ProjectionSession.sharedSession().settings.setPasswordProtected(passwordType!=PASSWORD_TYPE_NONE);
        ProjectionSession.sharedSession().settings.setAutomaticallyChangePassword(PASSWORD_TYPE_DYNAMIC == passwordType);

        updatePasswordLayouts(passwordType, isManualInteraction);

        // Stored after the layouts are updated so the sharing callbacks see the type that is now
        // shown.
        currentPasswordType = passwordType;
    }

    private void setupPasswordConfigurator(Boolean isManualInteraction)
    {
        // The password type cannot be changed while a meeting is started.
        passwordTypeSpinner.setEnabled(!ProjectionSession.sharedSession().state.getMeetingStarted());

        // Shows the stored flag; each later toggle stores the new value and refetches share
        // wording.
        addPasswordToURLToggle.setChecked(ProjectionSession.sharedSession().settings.getAddPasswwordToURL());
        addPasswordToURLToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ProjectionSession.sharedSession().settings.setAddPasswwordToURL(isChecked);
                syncShareWording();
            }
        });

        // On the first call the text is set before any watcher exists; on later resumes the
        // watchers added earlier see this setText and store the same password back.
        String pass = ProjectionSession.sharedSession().settings.getPassword();
        settingsMeetingPasswordTextEdit.setText(pass);

        settingsMeetingPasswordTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every keystroke stores the field text as the password; share wording is
                // refetched only on IME back or Enter.
                ProjectionSession.sharedSession().settings.setPassword(settingsMeetingPasswordTextEdit.getText().toString(), false);
            }
        });

        settingsMeetingPasswordTextEdit.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(SIEditText ctrl, String text) {
                syncShareWording();
            }
        });

        settingsMeetingPasswordTextEdit.setOnKeyListener(onSoftKeyboardDonePress);

        // Protected plus automatic maps to dynamic (2), protected alone to custom (1), and
        // unprotected to none (0).
        if(ProjectionSession.sharedSession().settings.getPasswordProtected())
        {
            if(ProjectionSession.sharedSession().settings.getAutomaticallyChangePassword())
            {
                passwordTypeSpinner.setSelection(PASSWORD_TYPE_DYNAMIC, false);
                currentPasswordType = PASSWORD_TYPE_DYNAMIC;
            }
            else {
                passwordTypeSpinner.setSelection(PASSWORD_TYPE_CUSTOM, false);
                currentPasswordType = PASSWORD_TYPE_CUSTOM;
            }
        }
        else
        {
            passwordTypeSpinner.setSelection(PASSWORD_TYPE_NONE, false);
            currentPasswordType = PASSWORD_TYPE_NONE;
        }

        // Uses the spinner's own position, which matches the currentPasswordType chosen just
        // above.
        updatePasswordLayouts(passwordTypeSpinner.getSelectedItemPosition(), isManualInteraction);

        // Attached after the initial selection; each pick goes through onPasswordTypeChanged as
        // manual, so it scrolls and refetches share wording.
        passwordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                onPasswordTypeChanged(position, true);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
                onPasswordTypeChanged(PASSWORD_TYPE_NONE, false);
            }
        });
    }

    /**
     * Runs after a successful sign-in: locks both text fields while a meeting is started, fills
     * the domain label and room name, and attaches the four triggers that save a pending room
     * name.
     */
    private void setupRoomTextfields()
    {
        settingsRoomNameTextEdit.setEnabled(!ProjectionSession.sharedSession().state.getMeetingStarted());
        settingsMeetingPasswordTextEdit.setEnabled(!ProjectionSession.sharedSession().state.getMeetingStarted());

        try
        {
            TextView roomDomain = (TextView) getView().findViewById(R.id.settingsRoomDomainLabel);
            ShareWording wording = SIDaoSession.sharedSession().getShareWording();
            if(wording!=null)   {
                roomDomain.setText(wording.getRoomDomain());
            }

            // The saved name is shown before the watcher below is attached, so on the first call
            // loading it does not mark the name as changed.
            settingsRoomNameTextEdit.setText(ProjectionSession.sharedSession().settings.getRoomName());
            savedRoomName = ProjectionSession.sharedSession().settings.getRoomName();

            settingsRoomNameTextEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any edit marks the name as pending; validation here only sets an error for a
                    // bad name and never clears one.
                    roomNameChanged=true;
                    validateRoomName(settingsRoomNameTextEdit.getText().toString());
                }
            });

            // The IME back, focus loss and Enter or Done handlers share the same save: validate,
            // store in settings, then push to the server.
            settingsRoomNameTextEdit.setOnEditTextImeBackListener(new EditTextImeBackListener() {
                @Override
                public void onImeBack(SIEditText ctrl, String text) {
                    if (roomNameChanged){
                        if(validateRoomName(settingsRoomNameTextEdit.getText().toString())){
                            ProjectionSession.sharedSession().settings.setRoomName(settingsRoomNameTextEdit.getText().toString());
                            syncRoomName(settingsRoomNameTextEdit.getText().toString());
                        }
                    }
                }
            });


            settingsRoomNameTextEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b && roomNameChanged){
                        if(validateRoomName(settingsRoomNameTextEdit.getText().toString())){
                            ProjectionSession.sharedSession().settings.setRoomName(settingsRoomNameTextEdit.getText().toString());
                            syncRoomName(settingsRoomNameTextEdit.getText().toString());
                        }
                    }
                }
            });

            settingsRoomNameTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either a hardware Enter key event or the Done action saves; returning false
                    // lets default handling run as well.
                    if((event != null &&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId==EditorInfo.IME_ACTION_DONE)){

                        if(roomNameChanged){
                            if(validateRoomName(settingsRoomNameTextEdit.getText().toString()))
                            {
                                ProjectionSession.sharedSession().settings.setRoomName(settingsRoomNameTextEdit.getText().toString());
                                syncRoomName(settingsRoomNameTextEdit.getText().toString());
                            }
                        }
                    }
                    return false;
                }
            });

        }
        catch (NullPointerException crash){}
    }

    /**
     * Needs at least one character, all ASCII letters, digits or underscores: my_room1 passes,
     * while my-room or an empty name fail and set the field error. A passing name leaves an
     * earlier error in place.
     */
    private boolean validateRoomName(String roomName){
        boolean valid = true;

        if(roomName.length() <= 0 || !roomName.matches("^[a-zA-Z0-9_]*$")) {
            valid = false;
            settingsRoomNameTextEdit.setError(getString(R.string.field_error_wrong_room_name));
        }

        return valid;
    }

    /**
     * Needs at least six characters: abcde fails and sets the error, abcdef passes and clears it.
     */
    private boolean validatePassword(String password)
    {
        boolean valid = true;
        if(password.length() <=5) {
            valid = false;
            settingsMeetingPasswordTextEdit.setError(getString(R.string.field_error_room_password));
        } else {
            settingsMeetingPasswordTextEdit.setError(null);
        }

        return valid;
    }

    /**
     * Reacts to any Enter key event, down or up alike, by refetching share wording; returning
     * false keeps normal key handling.
     */
    private View.OnKeyListener onSoftKeyboardDonePress = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) syncShareWording();
            return false;
        }
    };



    private void setupAskViewerNameToggle(){

        // The stored value is shown before checkRestrictions may force it and before the listener
        // exists, so at setup neither step writes to settings or sends analytics.
        askViewerNameToggle.setChecked(ProjectionSession.sharedSession().settings.getAskViewerName());

        checkRestrictions();

        askViewerNameToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sent on every change, including one forced by a restriction after setup.
                SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "toggle", "SettingsFragmentAskViewersNameToggle", false));
                ProjectionSession.sharedSession().settings.setAskViewerName(isChecked);
            }
        });
    }


    /**
     * Sends a UX event, then asks the server to set the name. On success the name is recorded as
     * saved, the pending flag is cleared and share wording refetched; on failure, while an
     * activity is attached, status 403 goes to its API error handler and any other status is shown
     * as the room field error.
     */
    private void syncRoomName(final String roomName)
    {
        SIAnalytic.sharedAnalytic().sendUXEvent(new UxInteractionEventData(SIAnalyticEventType.SI_UX_INTERACTION, "textfield", "SettingsFragmentRoomNameEdited", false));

        SIAPIManager.sharedManager().setRoomName(roomName, new SISetRoomNameCallback() {
            @Override
            public void success() {
                savedRoomName = roomName;
                roomNameChanged =false;
                Log.v("SETTINGS", "RoomName Synched");
                syncShareWording();
            }

            @Override
            public void failure(String error, int statusCode) {
                final MeetingActivity meetingActivity = (MeetingActivity) getActivity();
                if (meetingActivity != null) {
                    if(statusCode==403) meetingActivity.handleAPIError(error, statusCode);
                    else
                    if(settingsRoomNameTextEdit!=null) settingsRoomNameTextEdit.setError(error);
                }
            }
        });
    }

    private void syncShareWording()
    {
        // The success callback does nothing with the returned wording; only failures are passed to
        // the host activity.
        SIAPIManager.sharedManager().getShareWording(new SIShareWordingCallback() {

            @Override
            public void success(ShareWording wording) {}

            @Override
            public void failure(String error, int statusCode) {
                final MeetingActivity meetingActivity = (MeetingActivity)getActivity();
                if(meetingActivity != null) meetingActivity.handleAPIError(error, statusCode);
            }
        });
    }

    private void setPasswordChangeListener()
    {
        // When the random password changes, the field shows the new value, and the text watcher
        // then stores that same value back.
        BroadcastCallback.register(
            new BroadcastCallback("com.zenvatix.screenmeet.session.RandomPassword.changed",this) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String pass = ProjectionSession.sharedSession().settings.getPassword();
                    settingsMeetingPasswordTextEdit.setText(pass);
                }
            }
        );

        // Both sharing callbacks decide from currentPasswordType, so after sharing stops only a
        // custom password becomes editable again.
        BroadcastCallback.register(
                new BroadcastCallback(ProjectionSession.SHARING_START,this) {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        settingsMeetingPasswordTextEdit.setEnabled(currentPasswordType==PASSWORD_TYPE_CUSTOM && !ProjectionSession.sharedSession().state.getMeetingStarted());
                    }
                }
        );

        BroadcastCallback.register(
            new BroadcastCallback(ProjectionSession.SHARING_STOP,this) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    settingsMeetingPasswordTextEdit.setEnabled(currentPasswordType==PASSWORD_TYPE_CUSTOM);
                }
            }
        );
    }

    private void showAlertMessage(String text)
    {
        new AlertDialog.Builder(getContext())
                .setMessage(text)
                .setPositiveButton(R.string.dialog_button_close,null)
                .show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a pending scroll and drops every broadcast callback owned by this fragment;
        // onDestroy repeats the same cleanup.
        if (scrollDownRunnable != null) rootSettingsLayout.removeCallbacks(scrollDownRunnable);
        BroadcastCallback.unregisterCallbacks(this);
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollDownRunnable != null) rootSettingsLayout.removeCallbacks(scrollDownRunnable);
        BroadcastCallback.unregisterCallbacks(this);
    }

    /**
     * Callback type for a host; the mListener field holding one is cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

}
