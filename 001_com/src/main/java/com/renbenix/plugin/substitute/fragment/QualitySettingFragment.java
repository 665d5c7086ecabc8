/*
 * Builds a call-quality settings screen whose controls read their starting state from
 * PreferenceUtil string keys and write a new value back on each user action. initView inflates the
 * layout and binds the views. It then picks the highlighted tab in each tab group (audio quality,
 * video codec, audio codec, bundle policy, RTCP mux policy), sets each switch from its key and
 * attaches the listeners. The reset helpers give every tab in a group the unselected look before
 * one tab is painted as selected. All values are stored as strings: tab groups use index strings
 * such as 0 to 3, while switches use either true/false or 1/0 depending on the key. The three text
 * fields are saved only when their buttons are pressed, and a container is shown or hidden by
 * repeated taps on a label.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

/**
 * All views are created and wired inside initView, so every field below stays null until initView
 * assigns it. The reset helpers and loadSettings may only run after initView has bound the fields
 * they touch.
 */
public class QualitySettingFragment extends BaseFragment {

    /**
     * Switch bound to the qzzf key, stored as 1 for on and 0 for off; it is off when nothing has
     * been stored yet.
     */
    private SwitchView qzzfSwitch;
    /**
     * Switch for HARDWARE_ACCELERATION, stored as 1/0; it starts on because the fallback value
     * read in initView is 1.
     */
    private SwitchView hardwareAccelerationSwitch;
    /**
     * The three AUDIO_QUALITY tabs map to the stored values 0, 1 and 2 in low, middle, high order;
     * 0 is the default.
     */
    private TextView voiceLowText;
    private TextView voiceMiddleText;
    private TextView voiceHighText;
    private ImageView backIcon;
    private View rootView;
    /**
     * CODED_FORMAT tabs: vp8 is 0, vp9 is 1, h264 is 2 and h264 high is 3. With no stored value
     * the h264 tab is highlighted, because the fallback is 2.
     */
    private TextView codedVp8Text;
    private TextView codedVp9Text;
    private TextView codedH264Text;
    private TextView codedH264HighText;
    /**
     * ACOUSTIC_CODE tabs: opus is 0, which is also the default, and isac is 1.
     */
    private TextView voiceOpusText;
    private TextView voiceIsacText;
    /**
     * Container shown and hidden by taps on hideView; it starts with whatever visibility the
     * layout gives it.
     */
    private LinearLayout tempLayout;
    /**
     * Text fields for VIDEO_FPS, VIDEO_BITRATE and AUDIO_BITRATE. Their contents are stored only
     * when the matching button is pressed, not as the user types.
     */
    private EditText fpsEdit;
    private EditText videoBitrateEdit;
    private EditText audioBitrateEdit;
    private Button fpsButton;
    private Button videoBitrateButton;
    private Button audioBitrateButton;
    /**
     * These switches are stored as the strings true and false. Only LEVEL_CONTROL falls back to
     * true; the others fall back to false.
     */
    private SwitchView captureTextureSwitch;
    private SwitchView audioProcessingSwitch;
    private SwitchView aecDumpSwitch;
    private SwitchView openSlesSwitch;
    private SwitchView disableAecSwitch;
    private SwitchView disableAgcSwitch;
    private SwitchView disableNsSwitch;
    private SwitchView levelControlSwitch;
    /**
     * Switch for the OpenMonitor key, which uses 1/0 rather than true/false.
     */
    private SwitchView openMonitorSwitch;
    private View bleOptionView;
    private RelativeLayout bleLayout;
    private TextView hideView;
    /**
     * Number of taps on hideView. It goes 1, 2, 3, 4 and is set back to 0 on the fourth tap, so it
     * never goes above 4.
     */
    int clickCount = 0;
    /**
     * BundlePolicy tabs: balanced is 0 (the default), max bundle is 1 and max compat is 2.
     */
    private TextView balancedText;
    private TextView maxBundleText;
    private TextView maxCompatText;
    /**
     * RtcpMuxPolicy tabs: negotiate is 0 (the default) and require is 1.
     */
    private TextView negotiateText;
    private TextView requireText;

    /**
     * Gives all three audio quality tabs the unselected look: black87 text and the 2-suffixed
     * border drawables, which keep each tab's left, middle or right edge shape. Callers then paint
     * the chosen tab white with the matching drawable that has no suffix. The reset has to come
     * first, or the previously selected tab would stay lit next to the new one.
     */
    private void resetAudioQualityTabs() {
        voiceLowText.setTextColor(getResources().getColor(R.color.black87));
        voiceMiddleText.setTextColor(getResources().getColor(R.color.black87));
        voiceHighText.setTextColor(getResources().getColor(R.color.black87));
        voiceLowText.setBackgroundResource(R.drawable.border_index_left2);
        voiceMiddleText.setBackgroundResource(R.drawable.border_index_mid2);
        voiceHighText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * Unselected look for the two audio codec tabs: left and right edges only, since the group has
     * no middle tab.
     */
    private void resetAcousticTabs() {
        voiceOpusText.setTextColor(getResources().getColor(R.color.black87));
        voiceIsacText.setTextColor(getResources().getColor(R.color.black87));
        voiceOpusText.setBackgroundResource(R.drawable.border_index_left2);
        voiceIsacText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * Unselected look for the four codec tabs. Both inner tabs, vp9 and h264, use the middle
     * drawable, so a selected h264 tab is also painted with border_index_mid rather than a right
     * edge.
     */
    private void resetCodedFormatTabs() {
        codedVp8Text.setTextColor(getResources().getColor(R.color.black87));
        codedVp9Text.setTextColor(getResources().getColor(R.color.black87));
        codedH264Text.setTextColor(getResources().getColor(R.color.black87));
        codedH264HighText.setTextColor(getResources().getColor(R.color.black87));
        codedVp8Text.setBackgroundResource(R.drawable.border_index_left2);
        codedVp9Text.setBackgroundResource(R.drawable.border_index_mid2);
        codedH264Text.setBackgroundResource(R.drawable.border_index_mid2);
        codedH264HighText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * Unselected look for the two RTCP mux tabs. It uses negotiateText and requireText, which are
     * only assigned near the end of initView, so no earlier step may call it.
     */
    private void resetRtcpMuxTabs() {
        negotiateText.setTextColor(getResources().getColor(R.color.black87));
        requireText.setTextColor(getResources().getColor(R.color.black87));
        negotiateText.setBackgroundResource(R.drawable.border_index_left2);
        requireText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * Unselected look for the three bundle policy tabs. balancedText, maxBundleText and
     * maxCompatText must already be bound before the first call.
     */
    private void resetBundlePolicyTabs() {
        balancedText.setTextColor(getResources().getColor(R.color.black87));
        maxBundleText.setTextColor(getResources().getColor(R.color.black87));
        maxCompatText.setTextColor(getResources().getColor(R.color.black87));
        balancedText.setBackgroundResource(R.drawable.border_index_left2);
        maxBundleText.setBackgroundResource(R.drawable.border_index_mid2);
        maxCompatText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * 载入相应的默认设置值
     */
    private void loadSettings() {

        // The fields show the stored text as it is. With nothing saved, fps shows 3 and both
        // bitrates show 0.
        fpsEdit.setText(PreferenceUtil.getInstance().getString("VIDEO_FPS", "3")
        );
        videoBitrateEdit.setText(PreferenceUtil.getInstance().getString("VIDEO_BITRATE", "0")
        );
        audioBitrateEdit.setText(PreferenceUtil.getInstance().getString("AUDIO_BITRATE", "0")
        );
        // Each switch here is on only when the stored string is exactly true. Any other text, such
        // as True or 1, turns it off.
        if (PreferenceUtil.getInstance().getString("CAPTURETOTEXTURE", "false").equals("true")) {
            captureTextureSwitch.setState(true);
        } else {
            captureTextureSwitch.setState(false);
        }
        if (PreferenceUtil.getInstance().getString("NOAUDIOPROCESSING", "false").equals("true")) {
            audioProcessingSwitch.setState(true);
        } else {
            audioProcessingSwitch.setState(false);
        }
        if (PreferenceUtil.getInstance().getString("AECDUMP", "false").equals("true")) {
            aecDumpSwitch.setState(true);
        } else {
            aecDumpSwitch.setState(false);
        }
        if (PreferenceUtil.getInstance().getString("OPENSLES", "false").equals("true")) {
            openSlesSwitch.setState(true);
        } else {
            openSlesSwitch.setState(false);
        }
        if (PreferenceUtil.getInstance().getString("BUILT_IN_AEC", "false").equals("true")) {
            disableAecSwitch.setState(true);
        } else {
            disableAecSwitch.setState(false);
        }
        if (PreferenceUtil.getInstance().getString("BUILT_IN_AGC", "false").equals("true")) {
            disableAgcSwitch.setState(true);
        } else {
            disableAgcSwitch.setState(false);
        }
        if (PreferenceUtil.getInstance().getString("BUILT_IN_NS", "false").equals("true")) {
            disableNsSwitch.setState(true);
        } else {
            disableNsSwitch.setState(false);
        }
        // The fallback here is true, so LEVEL_CONTROL starts on when nothing is stored, unlike the
        // other switches in this method.
        if (PreferenceUtil.getInstance().getString("LEVEL_CONTROL", "true").equals("true")) {
            levelControlSwitch.setState(true);
        } else {
            levelControlSwitch.setState(false);
        }

    }

    /**
     * Fixed name this fragment reports to its base class.
     */
    @Override
    public String getRealName() {
        return "QualitySetting";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, so the code that receives the returned view
        // decides where it goes. Every lookup below is made against this root.
        rootView = inflater.inflate(R.layout.fragment_tonghuazhiliang, container, false);
        qzzfSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_qzzf);
        hardwareAccelerationSwitch = (SwitchView) V.f(rootView, R.id.sv_hardware_acceleration);
        voiceLowText = (TextView) V.f(rootView, R.id.voice_low);
        voiceMiddleText = (TextView) V.f(rootView, R.id.voice_middle);
        voiceHighText = (TextView) V.f(rootView, R.id.voice_high);
        backIcon = (ImageView) V.f(rootView, R.id.iv_back);
        // The back icon and the back text both ask FragmentController to change fragment with
        // back, so either tap leaves the screen the same way.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView backText = (TextView) V.f(rootView, R.id.tv_back);
        // The back label is made visible here, whatever visibility the layout gives it.
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        codedVp8Text = (TextView) V.f(rootView, R.id.coded_vp8);
        codedVp9Text = (TextView) V.f(rootView, R.id.coded_vp9);
        codedH264Text = (TextView) V.f(rootView, R.id.coded_h264);
        codedH264HighText = (TextView) V.f(rootView, R.id.coded_h264_high);
        voiceOpusText = (TextView) V.f(rootView, R.id.voice_opus);
        voiceIsacText = (TextView) V.f(rootView, R.id.voice_isac);

        // qzzf is on only for the exact string 1. The default 0, or any other value, leaves it
        // off.
        if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("1")) {
            qzzfSwitch.setState(true);
        } else {
            qzzfSwitch.setState(false);
        }
        // Because the fallback is 1, hardware acceleration shows as on until the user turns it off
        // and 0 is stored.
        if (PreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION", "1").equals("1")) {
            hardwareAccelerationSwitch.setState(true);
        } else {
            hardwareAccelerationSwitch.setState(false);
        }
        // Each branch resets the group and then highlights one tab. A stored value outside 0 to 2
        // matches no branch, so no reset runs and the tabs keep the look they have in the layout.
        if (PreferenceUtil.getInstance().getString("AUDIO_QUALITY", "0").equals("0")) {
            resetAudioQualityTabs();
            voiceLowText.setTextColor(getResources().getColor(R.color.white));
            voiceLowText.setBackgroundResource(R.drawable.border_index_left);
        } else if (PreferenceUtil.getInstance().getString("AUDIO_QUALITY", "0").equals("1")) {
            resetAudioQualityTabs();
            voiceMiddleText.setTextColor(getResources().getColor(R.color.white));
            voiceMiddleText.setBackgroundResource(R.drawable.border_index_mid);
        } else if (PreferenceUtil.getInstance().getString("AUDIO_QUALITY", "0").equals("2")) {
            resetAudioQualityTabs();
            voiceHighText.setTextColor(getResources().getColor(R.color.white));
            voiceHighText.setBackgroundResource(R.drawable.border_index_right);
        }

        // Example: with no CODED_FORMAT saved, getString returns 2, the tests for 0 and 1 fail,
        // and the third branch highlights the h264 tab with the middle drawable.
        if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("0")) {
            resetCodedFormatTabs();
            codedVp8Text.setTextColor(getResources().getColor(R.color.white));
            codedVp8Text.setBackgroundResource(R.drawable.border_index_left);
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("1")) {
            resetCodedFormatTabs();
            codedVp9Text.setTextColor(getResources().getColor(R.color.white));
            codedVp9Text.setBackgroundResource(R.drawable.border_index_mid);
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("2")) {
            resetCodedFormatTabs();
            codedH264Text.setTextColor(getResources().getColor(R.color.white));
            codedH264Text.setBackgroundResource(R.drawable.border_index_mid);
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("3")) {
            resetCodedFormatTabs();
            codedH264HighText.setTextColor(getResources().getColor(R.color.white));
            codedH264HighText.setBackgroundResource(R.drawable.border_index_right);
        }
        // Same pattern for the audio codec group: 0 selects opus and 1 selects isac, and any other
        // stored value leaves both tabs untouched.
        if (PreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("0")) {
            resetAcousticTabs();
            voiceOpusText.setTextColor(getResources().getColor(R.color.white));
            voiceOpusText.setBackgroundResource(R.drawable.border_index_left);
        } else if (PreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("1")) {
            resetAcousticTabs();
            voiceIsacText.setTextColor(getResources().getColor(R.color.white));
            voiceIsacText.setBackgroundResource(R.drawable.border_index_right);
        }

        // Each switch listener sets the switch state itself and then writes the key, so the shown
        // state and the stored value change together on every toggle.
        qzzfSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                qzzfSwitch.setState(true);
                PreferenceUtil.getInstance().setString("qzzf", "1");
            }

            @Override
            public void toggleToOff() {
                qzzfSwitch.setState(false);
                PreferenceUtil.getInstance().setString("qzzf", "0");
            }
        });
        hardwareAccelerationSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                hardwareAccelerationSwitch.setState(true);
                PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", "1");
            }

            @Override
            public void toggleToOff() {
                hardwareAccelerationSwitch.setState(false);
                PreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", "0");
            }
        });
        // Each tab click writes the preference first and then repaints. The write does not depend
        // on the current selection, so tapping the tab that is already selected just stores the
        // same value again.
        voiceLowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("AUDIO_QUALITY", "0");
                resetAudioQualityTabs();
                voiceLowText.setTextColor(getResources().getColor(R.color.white));
                voiceLowText.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        voiceMiddleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("AUDIO_QUALITY", "1");
                resetAudioQualityTabs();
                voiceMiddleText.setTextColor(getResources().getColor(R.color.white));
                voiceMiddleText.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        voiceHighText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("AUDIO_QUALITY", "2");
                resetAudioQualityTabs();
                voiceHighText.setTextColor(getResources().getColor(R.color.white));
                voiceHighText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // The values stored here must match the order tested above, 0 for vp8 up to 3 for h264
        // high. Otherwise a saved choice would highlight a different tab the next time the view is
        // built.
        codedVp8Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("CODED_FORMAT", "0");
                resetCodedFormatTabs();
                codedVp8Text.setTextColor(getResources().getColor(R.color.white));
                codedVp8Text.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        codedVp9Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("CODED_FORMAT", "1");
                resetCodedFormatTabs();
                codedVp9Text.setTextColor(getResources().getColor(R.color.white));
                codedVp9Text.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        codedH264Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("CODED_FORMAT", "2");
                resetCodedFormatTabs();
                codedH264Text.setTextColor(getResources().getColor(R.color.white));
                codedH264Text.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        codedH264HighText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("CODED_FORMAT", "3");
                resetCodedFormatTabs();
                codedH264HighText.setTextColor(getResources().getColor(R.color.white));
                codedH264HighText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // The audio codec clicks store 0 or 1, matching the ACOUSTIC_CODE tests above.
        voiceOpusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("ACOUSTIC_CODE", "0");
                resetAcousticTabs();
                voiceOpusText.setTextColor(getResources().getColor(R.color.white));
                voiceOpusText.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        voiceIsacText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("ACOUSTIC_CODE", "1");
                resetAcousticTabs();
                voiceIsacText.setTextColor(getResources().getColor(R.color.white));
                voiceIsacText.setBackgroundResource(R.drawable.border_index_right);
            }
        });
        // These views are bound only at this point, after the tab listeners, and loadSettings
        // reads into them, so loadSettings has to stay after these assignments.
        tempLayout = (LinearLayout) V.f(rootView, R.id.temp);
        fpsEdit = (EditText) V.f(rootView, R.id.et_fps);
        videoBitrateEdit = (EditText) V.f(rootView, R.id.et_vb);
        audioBitrateEdit = (EditText) V.f(rootView, R.id.et_ab);
        fpsButton = (Button) V.f(rootView, R.id.btn_fps);
        videoBitrateButton = (Button) V.f(rootView, R.id.btn_vb);
        audioBitrateButton = (Button) V.f(rootView, R.id.btn_ab);
        captureTextureSwitch = (SwitchView) V.f(rootView, R.id.sv_capture_texture);
        audioProcessingSwitch = (SwitchView) V.f(rootView, R.id.sv_audio_processing);
        aecDumpSwitch = (SwitchView) V.f(rootView, R.id.sv_aec_dump);
        openSlesSwitch = (SwitchView) V.f(rootView, R.id.sv_open_sles);
        disableAecSwitch = (SwitchView) V.f(rootView, R.id.sv_disable_aec);
        disableAgcSwitch = (SwitchView) V.f(rootView, R.id.sv_disable_agc);
        disableNsSwitch = (SwitchView) V.f(rootView, R.id.sv_disable_ns);
        levelControlSwitch = (SwitchView) V.f(rootView, R.id.sv_level_control);
        // Called only after every field it touches is bound. Moving the call above the lookups
        // would use null fields.
        loadSettings();

        fpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast and returns before anything is stored, so the previous
                // VIDEO_FPS value is kept. Any other text, even a single space, is stored as
                // typed.
                if (fpsEdit.getText().toString().equals("")) {
                    HostInterfaceManager.getHostApplicationItf().toast("fps \u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                PreferenceUtil.getInstance().setString("VIDEO_FPS", fpsEdit.getText().toString());
                HostInterfaceManager.getHostApplicationItf().toast("\u8bbe\u7f6e\u6210\u529f");
                // getOwner() gives the context used to reach the input method service. The
                // keyboard is then hidden using the field's window token.
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(fpsEdit, InputMethodManager.SHOW_FORCED);
                // 强制隐藏键盘
                imm.hideSoftInputFromWindow(fpsEdit.getWindowToken(), 0);

            }
        });
        videoBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for VIDEO_BITRATE: empty text is rejected with a toast; otherwise the
                // text is stored as typed, a toast is shown and the keyboard is dismissed.
                if (videoBitrateEdit.getText().toString().equals("")) {
                    HostInterfaceManager.getHostApplicationItf().toast("\u89c6\u9891\u6bd4\u7279\u7387\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                PreferenceUtil.getInstance().setString("VIDEO_BITRATE", videoBitrateEdit.getText().toString());
                HostInterfaceManager.getHostApplicationItf().toast("\u8bbe\u7f6e\u6210\u529f");
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(videoBitrateEdit, InputMethodManager.SHOW_FORCED);
                // 强制隐藏键盘
                imm.hideSoftInputFromWindow(videoBitrateEdit.getWindowToken(), 0);

            }
        });
        audioBitrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for AUDIO_BITRATE: an empty field keeps the old stored value, and any
                // other text replaces it.
                if (audioBitrateEdit.getText().toString().equals("")) {
                    HostInterfaceManager.getHostApplicationItf().toast("\u97f3\u9891\u6bd4\u7279\u7387\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                PreferenceUtil.getInstance().setString("AUDIO_BITRATE", audioBitrateEdit.getText().toString());
                HostInterfaceManager.getHostApplicationItf().toast("\u8bbe\u7f6e\u6210\u529f");
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(audioBitrateButton, InputMethodManager.SHOW_FORCED);
                // 强制隐藏键盘
                imm.hideSoftInputFromWindow(audioBitrateButton.getWindowToken(), 0);

            }
        });
        // CAPTURETOTEXTURE and the switches after it write the strings true and false, which is
        // what loadSettings compares against. Writing 1/0 here would make these switches load as
        // off.
        captureTextureSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                captureTextureSwitch.setState(true);
                PreferenceUtil.getInstance().setString("CAPTURETOTEXTURE", "true");
            }

            @Override
            public void toggleToOff() {
                captureTextureSwitch.setState(false);
                PreferenceUtil.getInstance().setString("CAPTURETOTEXTURE", "false");
            }
        });


        // The on state stores true under NOAUDIOPROCESSING, the key loadSettings reads back for
        // this switch.
        audioProcessingSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                audioProcessingSwitch.setState(true);
                PreferenceUtil.getInstance().setString("NOAUDIOPROCESSING", "true");
            }

            @Override
            public void toggleToOff() {
                audioProcessingSwitch.setState(false);
                PreferenceUtil.getInstance().setString("NOAUDIOPROCESSING", "false");
            }
        });
        // AECDUMP uses the same true/false pair; with nothing stored it loads as off.
        aecDumpSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                aecDumpSwitch.setState(true);
                PreferenceUtil.getInstance().setString("AECDUMP", "true");
            }

            @Override
            public void toggleToOff() {
                aecDumpSwitch.setState(false);
                PreferenceUtil.getInstance().setString("AECDUMP", "false");
            }
        });
        // OPENSLES also uses true/false and falls back to off in loadSettings.
        openSlesSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                openSlesSwitch.setState(true);
                PreferenceUtil.getInstance().setString("OPENSLES", "true");
            }

            @Override
            public void toggleToOff() {
                openSlesSwitch.setState(false);
                PreferenceUtil.getInstance().setString("OPENSLES", "false");
            }
        });
        // The three disable switches write BUILT_IN_AEC, BUILT_IN_AGC and BUILT_IN_NS. On stores
        // true for each, and loadSettings reads the same three keys.
        disableAecSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                disableAecSwitch.setState(true);
                PreferenceUtil.getInstance().setString("BUILT_IN_AEC", "true");
            }

            @Override
            public void toggleToOff() {
                disableAecSwitch.setState(false);
                PreferenceUtil.getInstance().setString("BUILT_IN_AEC", "false");
            }
        });
        disableAgcSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                disableAgcSwitch.setState(true);
                PreferenceUtil.getInstance().setString("BUILT_IN_AGC", "true");
            }

            @Override
            public void toggleToOff() {
                disableAgcSwitch.setState(false);
                PreferenceUtil.getInstance().setString("BUILT_IN_AGC", "false");
            }
        });
        disableNsSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                disableNsSwitch.setState(true);
                PreferenceUtil.getInstance().setString("BUILT_IN_NS", "true");
            }

            @Override
            public void toggleToOff() {
                disableNsSwitch.setState(false);
                PreferenceUtil.getInstance().setString("BUILT_IN_NS", "false");
            }
        });
        // LEVEL_CONTROL is the only true/false switch whose fallback is on, so turning it off is
        // the only way to store false.
        levelControlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                levelControlSwitch.setState(true);
                PreferenceUtil.getInstance().setString("LEVEL_CONTROL", "true");
            }

            @Override
            public void toggleToOff() {
                levelControlSwitch.setState(false);
                PreferenceUtil.getInstance().setString("LEVEL_CONTROL", "false");
            }
        });

        //openmonitorswitch
        openMonitorSwitch = (SwitchView) V.f(rootView, R.id.sv_openmonitor);
        // OpenMonitor is read and written as 1/0. It is bound and set here in initView rather than
        // in loadSettings.
        if (PreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
            openMonitorSwitch.setState(true);
        } else {
            openMonitorSwitch.setState(false);
        }
        openMonitorSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                openMonitorSwitch.setState(true);
                PreferenceUtil.getInstance().setString("OpenMonitor", "1");
            }

            @Override
            public void toggleToOff() {
                openMonitorSwitch.setState(false);
                PreferenceUtil.getInstance().setString("OpenMonitor", "0");
            }
        });
        SwitchView bleOptionSwitch = (SwitchView) V.f(rootView, R.id.sv_bleoption);

        bleOptionView = V.f(rootView, R.id.sv_bleoption);
        bleLayout = (RelativeLayout) V.f(rootView, R.id.rl_ble);
        // The bleoption view and its row layout are both set to GONE each time the view is built,
        // and nothing in this class shows them again.
        bleOptionView.setVisibility(View.GONE);
        bleLayout.setVisibility(View.GONE);
        hideView = (TextView) V.f(rootView, R.id.hide_view);
        // the hidden debug panel shows on the third click and hides again on the fourth
        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickCount is a field and is not reset in initView, so the count carries over
                // across repeated initView calls on the same fragment instance.
                clickCount++;
                if (clickCount == 3) {
                    tempLayout.setVisibility(View.VISIBLE);
                }
                // Setting the count back to 0 here means the container shows again only after
                // three more taps, for example taps 5, 6 and 7 overall.
                if (clickCount == 4) {
                    tempLayout.setVisibility(View.GONE);
                    clickCount = 0;
                }
            }
        });

        // Bound just before the BundlePolicy value is read, because resetBundlePolicyTabs uses all
        // three.
        balancedText = (TextView) V.f(rootView, R.id.bp_BALANCED);
        maxBundleText = (TextView) V.f(rootView, R.id.bp_MAXBUNDLE);
        maxCompatText = (TextView) V.f(rootView, R.id.bp_MAXCOMPAT);

        // A stored value outside 0 to 2 selects no tab and skips the reset.
        if (PreferenceUtil.getInstance().getString("BundlePolicy", "0").equals("0")) {
            resetBundlePolicyTabs();
            balancedText.setTextColor(getResources().getColor(R.color.white));
            balancedText.setBackgroundResource(R.drawable.border_index_left);

        } else if (PreferenceUtil.getInstance().getString("BundlePolicy", "0").equals("1")) {
            resetBundlePolicyTabs();
            maxBundleText.setTextColor(getResources().getColor(R.color.white));
            maxBundleText.setBackgroundResource(R.drawable.border_index_mid);

        } else if (PreferenceUtil.getInstance().getString("BundlePolicy", "0").equals("2")) {
            resetBundlePolicyTabs();
            maxCompatText.setTextColor(getResources().getColor(R.color.white));
            maxCompatText.setBackgroundResource(R.drawable.border_index_right);
        }


        // The bundle policy clicks store 0, 1 and 2 in the same order the load block above tests
        // them.
        balancedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("BundlePolicy", "0");
                resetBundlePolicyTabs();
                balancedText.setTextColor(getResources().getColor(R.color.white));
                balancedText.setBackgroundResource(R.drawable.border_index_left);
            }
        });

        maxBundleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("BundlePolicy", "1");
                resetBundlePolicyTabs();
                maxBundleText.setTextColor(getResources().getColor(R.color.white));
                maxBundleText.setBackgroundResource(R.drawable.border_index_mid);
            }
        });

        maxCompatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtil.getInstance().setString("BundlePolicy", "2");
                resetBundlePolicyTabs();
                maxCompatText.setTextColor(getResources().getColor(R.color.white));
                maxCompatText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // Bound after every other group, so resetRtcpMuxTabs must not be called any earlier in
        // initView.
        negotiateText = (TextView) V.f(rootView, R.id.rmp_NEGOTIATE);
        requireText = (TextView) V.f(rootView, R.id.rmp_REQUIRE);

        // 0 highlights negotiate and 1 highlights require. Any other stored value leaves both tabs
        // with their layout look.
        if (PreferenceUtil.getInstance().getString("RtcpMuxPolicy", "0").equals("0")) {
            resetRtcpMuxTabs();
            negotiateText.setTextColor(getResources().getColor(R.color.white));
            negotiateText.setBackgroundResource(R.drawable.border_index_left);

        } else if (PreferenceUtil.getInstance().getString("RtcpMuxPolicy", "0").equals("1")) {
            resetRtcpMuxTabs();
            requireText.setTextColor(getResources().getColor(R.color.white));
            requireText.setBackgroundResource(R.drawable.border_index_right);

        }

        negotiateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each RTCP mux click logs its tab name at error level under the tag sub before it
                // stores the value.
                Log.e("sub", "rmp_NEGOTIATE");
                PreferenceUtil.getInstance().setString("RtcpMuxPolicy", "0");
                resetRtcpMuxTabs();
                negotiateText.setTextColor(getResources().getColor(R.color.white));
                negotiateText.setBackgroundResource(R.drawable.border_index_left);
            }
        });

        requireText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sub", "rmp_REQUIRE");
                PreferenceUtil.getInstance().setString("RtcpMuxPolicy", "1");
                resetRtcpMuxTabs();
                requireText.setTextColor(getResources().getColor(R.color.white));
                requireText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // Returns the root inflated at the start, now with every listener attached.
        return rootView;
    }
}
