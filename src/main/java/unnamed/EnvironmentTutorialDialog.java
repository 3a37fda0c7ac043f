/*
 * Shows a setup tutorial card for one DialogType (developer or child), with a local-steps tab, an
 * online-help tab and an editable question text built from device details and check states.
 * showForType packs the type and tab choice into arguments and commits an add transaction.
 * onCreateDialog reads those values, or the saved state, into fields, binds the views, wires
 * listeners and observes DeviceCheckManager's checkItems. updateViews recomputes every visibility
 * and text from tutorialType, onlineHelpSelected, previewVisible, checkStates and customTexts.
 * onSaveInstanceState writes the same fields back, and onDismiss reports a result through
 * sendResult on a real close.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalbelix.app.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * 읽을 수 있는 튜토리얼 카드를 보여주는 대화상자.
 */
public final class EnvironmentTutorialDialog extends BaseDialogFragment {
        /**
         * Passed as the flags argument of hideSoftInputFromWindow, so no extra hide flags are
         * requested.
         */
        public static final int DEFAULT_FLAGS = 0;

        // 클래스 로드 시 문자열을 미리 복호화한다.
        static {
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
                StringDecoder.decode(new byte[]{}, "");
        }

        /**
         * Per-type override of the question text: a present key means buildPromptText returns the
         * stored string unchanged. It is saved as a nested Bundle keyed by enum name.
         */
        public final EnumMap<DialogType, String> customTexts = new EnumMap<>(DialogType.class);
        /**
         * Set in onCreateDialog and never null afterwards; the DEVELOPER type is used when the
         * stored name is absent.
         */
        public DialogType tutorialType;
        /**
         * Controls whether the question field and reset button are shown and which label the
         * preview button gets.
         */
        public boolean previewVisible;
        /**
         * True only while updateViews writes the generated prompt into the input field, then reset
         * to false in the same call.
         */
        public boolean updatingQuestionText;
        public boolean onlineHelpSelected;
        /**
         * Holds views only between onCreateDialog and onDestroyView; updateViews returns early
         * while it is null.
         */
        public FormViews binding;
        /**
         * Starts empty, so every findMatchingEntry lookup runs against an empty list until the
         * list is replaced.
         */
        public List checkStates = Collections.emptyList();
        /**
         * When true, onDismiss sends no result; nothing in this class sets it.
         */
        public boolean dismissHandled;

        /**
         * Adds the dialog only on API 31 or later, only while the activity's manager has not saved
         * state, and only if no fragment with the same tag exists. On older releases the call does
         * nothing.
         */
        public static void showForType(@NonNull HostActivity activity, @NonNull DialogType type, boolean onlineHelp) {
                // 같은 태그의 Fragment가 이미 있으면 다시 띄우지 않는다.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && !activity.fragments().isStateSaved()
                        && activity.fragments().findByTag(StringDecoder.decode(new byte[]{}, "")) == null) {
                        EnvironmentTutorialDialog dialog = new EnvironmentTutorialDialog();
                        Bundle arguments = new Bundle();
                        arguments.putString(StringDecoder.decode(new byte[]{}, ""), type.name());
                        arguments.putBoolean(StringDecoder.decode(new byte[]{}, ""), onlineHelp);
                        // Mirrors the rule that arguments cannot be replaced once the fragment's
                        // own manager has saved state; in that case it throws instead of showing.
                        FragmentManager currentManager = dialog.fragmentManager;
                        if (currentManager != null && currentManager.isStateSaved()) {
                                WindowInsetsApplier.throwIllegalState("Fragment already added and state has been saved");
                                return;
                        }
                        dialog.arguments = arguments;
                        FragmentManager supportManager = activity.fragments();
                        String tag = StringDecoder.decode(new byte[]{}, "");
                        // These two flags are set the way a dialog fragment's show call sets them,
                        // before the transaction is committed.
                        dialog.dismissed = false;
                        dialog.shownByMe = true;
                        TransactionRecord transaction = new TransactionRecord(supportManager);
                        transaction.reorderingAllowed = true;
                        transaction.addOperation(0, dialog, tag);
                        // Passing false commits without allowing state loss, which the
                        // isStateSaved check above keeps from failing.
                        transaction.commitInternal(false);
                }
        }

	/**
	 * Writes the same keys that onCreateDialog reads. Because saved state replaces arguments
	 * wholesale there, every field restored must be written here.
	 */
	@Override
	public final void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// 선택한 유형, 탭, 미리보기 상태와 커스텀 문구를 저장해 다시 만들 때 복원한다.
		outState.putString(StringDecoder.decode(new byte[]{}, ""), tutorialType.name());
		outState.putBoolean(StringDecoder.decode(new byte[]{}, ""), onlineHelpSelected);
		outState.putBoolean(StringDecoder.decode(new byte[]{}, ""), previewVisible);
                Bundle customBundle = new Bundle();
                // Only types that have an override are stored, so on restore an absent key means
                // the generated prompt is used.
                for (DialogType key : customTexts.keySet()) {
                        customBundle.putString(key.name(), customTexts.get(key));
                }
                outState.putBundle(StringDecoder.decode(new byte[]{}, ""), customBundle);
        }

	@Override
	public final void onResume() {
		// Sets the called flag directly rather than calling the superclass method.
		called = true;
		// 돌아올 때마다 기기 점검 결과를 다시 요청한다.
		DeviceCheckManager.getInstance(getHostActivity()).requestRefresh();
	}

        @Override
        public final void onStart() {
                // The dialog exists once the superclass start has run, so only its window can be
                // missing here.
                super.onStart();
                if (getDialog().getWindow() != null) {
                        // 화면 폭과 최대 폭 중 작은 값으로 카드 폭을 맞춘다.
                        int maxWidth = Math.min(getHostActivity().getResources().getDisplayMetrics().widthPixels,
                                getHostActivity().getResources().getDimensionPixelSize(R.dimen.tutorial_dialog_max_width));
                        getDialog().getWindow().setLayout(maxWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                        // Resize mode shrinks the window so the question field stays reachable
                        // above the keyboard. Always-hidden keeps the keyboard closed when the
                        // dialog opens.
                        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
        }

	/**
	 * Requires binding to be set, so it may only be called while the view exists. Focus is cleared
	 * before the keyboard is hidden through the field's window token.
	 */
	public final void hideKeyboard() {
                binding.inputField.clearFocus();
                InputMethodManager imm = getHostActivity().getSystemService(InputMethodManager.class);
                if (imm != null) {
                        imm.hideSoftInputFromWindow(binding.inputField.getWindowToken(), DEFAULT_FLAGS);
                }
        }

        /**
         * Returns the stored override, even an empty one, when customTexts has an entry for the
         * current type. Otherwise it formats a question in the system locale from device details
         * and check states.
         */
        public final String buildPromptText() {
                // 커스텀 문구가 있으면 그대로 쓴다.
                if (customTexts.containsKey(tutorialType)) {
                        return customTexts.get(tutorialType);
                }

                Context context = getHostActivity();
                Locale locale = WebLinkUtils.getSystemLocale(context);
                // 시스템 로캘을 적용한 컨텍스트에서 문자열을 읽는다.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.setLocales(new LocaleList(locale));
                Context localized = context.createConfigurationContext(configuration);
                String mode = localized.getString(tutorialType == DialogType.CHILD
                        ? R.string.tutorial_prompt_child_topic
                        : R.string.tutorial_prompt_developer_topic);

                // Maps the CheckState ordinal of the developer entry: 0 gives complete, 1 or 2
                // give incomplete, 4 gives unsupported, and any other ordinal gives unknown. For
                // example, ordinal 2 fails the first test, then fails "not 1 and not 2", so it
                // yields incomplete. Reordering the CheckState constants changes these texts.
                int developerOrdinal = WebLinkUtils.findMatchingEntry(checkStates, DialogType.DEVELOPER).ordinal();
                String topState = localized.getString(developerOrdinal != 0
                        ? developerOrdinal != 1 && developerOrdinal != 2
                        ? developerOrdinal != 4 ? R.string.check_state_unknown : R.string.check_state_unsupported
                        : R.string.tutorial_status_incomplete : R.string.tutorial_status_complete);
                String childState;
                // The child entry is looked up only for the CHILD type; for DEVELOPER the child
                // slot reads as not requested.
                if (tutorialType == DialogType.CHILD) {
                        int childOrdinal = WebLinkUtils.findMatchingEntry(checkStates, tutorialType).ordinal();
                        childState = localized.getString(childOrdinal != 0
                                ? childOrdinal != 1 && childOrdinal != 2
                                ? childOrdinal != 4 ? R.string.check_state_unknown : R.string.check_state_unsupported
                                : R.string.tutorial_status_incomplete : R.string.tutorial_status_complete);
                } else {
                        childState = localized.getString(R.string.tutorial_status_not_requested);
                }

                // The argument order must match the placeholders of tutorial_prompt: device name,
                // OS release, build display id, locale name in its own language, language tag,
                // topic, and the status line. A Korean locale, for example, contributes its name
                // written in Korean and a tag such as ko-KR.
                return localized.getString(R.string.tutorial_prompt,
                        WebLinkUtils.getDeviceName(),
                        Build.VERSION.RELEASE,
                        Build.DISPLAY,
                        locale.getDisplayName(locale),
                        locale.toLanguageTag(),
                        mode,
                        localized.getString(R.string.tutorial_prompt_status, topState, childState));
        }

        @Override
        public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
                // Saved state, when present, replaces the arguments entirely, so the tab choice
                // and overrides come from the last save rather than from showForType.
                Bundle args = savedInstanceState != null ? savedInstanceState : arguments;
                if (args == null) {
                        // A missing Bundle throws through the helper; the null return is never
                        // used by a caller.
                        WindowInsetsApplier.throwIllegalStateArgs(this, " does not have any arguments.", "Fragment ");
                        return null;
                }
                // valueOf throws if the stored name no longer matches any DialogType constant.
                tutorialType = DialogType.valueOf(args.getString(StringDecoder.decode(new byte[]{}, ""), DialogType.DEVELOPER.name()));
                onlineHelpSelected = args.getBoolean(StringDecoder.decode(new byte[]{}, ""));
                // Arguments from showForType carry no preview flag or override Bundle, so a first
                // showing starts with the preview hidden and no overrides.
                previewVisible = args.getBoolean(StringDecoder.decode(new byte[]{}, ""));
                Bundle customBundle = args.getBundle(StringDecoder.decode(new byte[]{}, ""));
                if (customBundle != null) {
                        for (DialogType enumValue : DialogType.values()) {
                                if (customBundle.containsKey(enumValue.name())) {
                                        // A key stored with a null value becomes an empty
                                        // override, which buildPromptText then returns as is.
                                        customTexts.put(enumValue, customBundle.getString(enumValue.name(), ""));
                                }
                        }
                }

                // The cached inflater is reused; a new one is created only when none is cached
                // yet.
                LayoutInflater inflater = layoutInflater == null ? createLayoutInflater(null) : layoutInflater;
                View rootView = inflater.inflate(R.layout.dialog_environment_tutorial, null, false);
                // 레이아웃에서 필요한 뷰를 찾고, 없으면 해당 ID 이름과 함께 실패한다.
                FormViews views = null;
                int missingId;
                // Each lookup first stores its id in missingId, so a break leaves the id of the
                // first view not found. The two radio buttons are only checked for presence, not
                // kept.
                lookup:
                {
                        missingId = R.id.content_scroll;
                        NestedScrollView contentScroll = (NestedScrollView) WidgetUtils.findChildView(rootView, missingId);
                        if (contentScroll == null) break lookup;
                        missingId = R.id.device_summary;
                        TextView deviceSummary = (TextView) WidgetUtils.findChildView(rootView, missingId);
                        if (deviceSummary == null) break lookup;
                        missingId = R.id.local_content;
                        LinearLayout localContent = (LinearLayout) WidgetUtils.findChildView(rootView, missingId);
                        if (localContent == null) break lookup;
                        missingId = R.id.local_steps;
                        TextView localSteps = (TextView) WidgetUtils.findChildView(rootView, missingId);
                        if (localSteps == null) break lookup;
                        missingId = R.id.local_tutorial_tab;
                        if ((AppCompatRadioButton) WidgetUtils.findChildView(rootView, missingId) == null) break lookup;
                        missingId = R.id.official_summary;
                        TextView officialSummary = (TextView) WidgetUtils.findChildView(rootView, missingId);
                        if (officialSummary == null) break lookup;
                        missingId = R.id.official_tutorial;
                        MaterialButton officialTutorial = (MaterialButton) WidgetUtils.findChildView(rootView, missingId);
                        if (officialTutorial == null) break lookup;
                        missingId = R.id.online_content;
                        LinearLayout onlineContent = (LinearLayout) WidgetUtils.findChildView(rootView, missingId);
                        if (onlineContent == null) break lookup;
                        missingId = R.id.online_help;
                        MaterialButton onlineHelp = (MaterialButton) WidgetUtils.findChildView(rootView, missingId);
                        if (onlineHelp == null) break lookup;
                        missingId = R.id.online_help_tab;
                        if ((AppCompatRadioButton) WidgetUtils.findChildView(rootView, missingId) == null) break lookup;
                        missingId = R.id.prerequisite;
                        TextView prerequisite = (TextView) WidgetUtils.findChildView(rootView, missingId);
                        if (prerequisite == null) break lookup;
                        missingId = R.id.preview_question;
                        MaterialButton previewQuestion = (MaterialButton) WidgetUtils.findChildView(rootView, missingId);
                        if (previewQuestion == null) break lookup;
                        missingId = R.id.primary_action;
                        MaterialButton primaryAction = (MaterialButton) WidgetUtils.findChildView(rootView, missingId);
                        if (primaryAction == null) break lookup;
                        missingId = R.id.question_input;
                        TextInputLayout questionInput = (TextInputLayout) WidgetUtils.findChildView(rootView, missingId);
                        if (questionInput == null) break lookup;
                        missingId = R.id.question_preview;
                        TextInputEditText questionPreview = (TextInputEditText) WidgetUtils.findChildView(rootView, missingId);
                        if (questionPreview == null) break lookup;
                        missingId = R.id.reset_question;
                        MaterialButton resetQuestion = (MaterialButton) WidgetUtils.findChildView(rootView, missingId);
                        if (resetQuestion == null) break lookup;
                        missingId = R.id.tabs;
                        RadioGroup tabs = (RadioGroup) WidgetUtils.findChildView(rootView, missingId);
                        if (tabs == null) break lookup;
                        missingId = R.id.view_prerequisite;
                        MaterialButton viewPrerequisite = (MaterialButton) WidgetUtils.findChildView(rootView, missingId);
                        if (viewPrerequisite == null) break lookup;
                        // The layout's root must be a LinearLayout, or this cast fails.
                        views = new FormViews((LinearLayout) rootView,
                                contentScroll, deviceSummary, localContent, localSteps, officialSummary,
                                officialTutorial, onlineContent, onlineHelp, prerequisite,
                                previewQuestion, primaryAction, questionInput, questionPreview,
                                resetQuestion, tabs, viewPrerequisite);
                }
                if (views == null) {
                        // For example, if question_preview is missing, the message ends with that
                        // id's full resource name.
                        String resourceName = rootView.getResources().getResourceName(missingId);
                        throw new NullPointerException(StringDecoder.decode(new byte[]{}, "").concat(resourceName));
                }
                binding = views;
                // 저장된 선택에 따라 온라인 도움말 탭 또는 로컬 튜토리얼 탭을 고른다.
                binding.tabGroup.check(onlineHelpSelected ? R.id.online_help_tab : R.id.local_tutorial_tab);
                binding.tabGroup.setOnCheckedChangeListener(new TabCheckListener(this));
                // Each click listener gets a distinct byte code from 0 to 5, which selects its
                // action inside TutorialClickListener.
                binding.onlineHelp.setOnClickListener(new TutorialClickListener(this, (byte) 0));
                binding.viewPrerequisite.setOnClickListener(new TutorialClickListener(this, (byte) 1));
                binding.previewQuestion.setOnClickListener(new TutorialClickListener(this, (byte) 2));
                // The watcher is attached before updateViews first fills the field, so it sees
                // that write with updatingQuestionText set to true.
                binding.inputField.addTextChangedListener(new FieldTextWatcher(this, (byte) 1));
                binding.resetQuestion.setOnClickListener(new TutorialClickListener(this, (byte) 3));
                binding.nextButton.setOnClickListener(new TutorialClickListener(this, (byte) 4));
                binding.officialTutorial.setOnClickListener(new TutorialClickListener(this, (byte) 5));

                // The observation uses the fragment as its lifecycle owner, not the view's
                // lifecycle.
                DeviceCheckManager.getInstance(getHostActivity()).checkItems.observe(this, new CheckStateObserver(this, (byte) 2));
                // 초기 화면 상태를 카드에 반영한 뒤 최종 대화상자 형태로 감싼다.
                updateViews();

                DialogBuilder builder = new DialogBuilder(getHostActivity());
                builder.setTitle(tutorialType.titleRes);
                builder.params.customView = binding.rootLayout;
                builder.setPositiveButton(R.string.tutorial_close, null);
                return builder.create();
        }

        /**
         * Recomputes every view from the fields, so it can be called repeatedly. It does nothing
         * after onDestroyView.
         */
        public final void updateViews() {
                if (binding == null) return;
                if (dialog != null) dialog.setTitle(tutorialType.titleRes);
                binding.localContent.setVisibility(onlineHelpSelected ? View.GONE : View.VISIBLE);
                binding.onlineContent.setVisibility(onlineHelpSelected ? View.VISIBLE : View.GONE);

                boolean childCurrentConfig = tutorialType == DialogType.CHILD;
                CheckState developerState = WebLinkUtils.findMatchingEntry(checkStates, DialogType.DEVELOPER);
                // 자녀 유형에서 개발자 옵션이 완료되지 않았으면 선행 조건 안내를 보여준다.
                boolean showPrereq = childCurrentConfig && developerState != CheckState.READY;
                binding.hintText.setVisibility(showPrereq ? View.VISIBLE : View.GONE);
                binding.viewPrerequisite.setVisibility(showPrereq ? View.VISIBLE : View.GONE);
                // READY for the current type shows the complete text. Otherwise an UNKNOWN
                // developer state shows the unknown text, and every other state shows the off
                // text.
                binding.hintText.setText(WebLinkUtils.findMatchingEntry(checkStates, tutorialType) == CheckState.READY
                        ? R.string.tutorial_prerequisite_complete
                        : (developerState == CheckState.UNKNOWN ? R.string.tutorial_prerequisite_unknown : R.string.tutorial_prerequisite_off));
                String manufacturer = Build.MANUFACTURER;
                String brand = Build.BRAND;
                TutorialContent tutorialContent = WidgetUtils.getTutorialContent(tutorialType);
                // CHILD always uses the child steps; other types use their tutorial content's
                // steps, or the developer steps when no content exists.
                binding.localSteps.setText(childCurrentConfig ? R.string.tutorial_steps_child : (tutorialContent == null ? R.string.tutorial_steps_developer : tutorialContent.stepsRes));
                // The first match wins: the online tab, then CHILD with a WARNING developer state,
                // then CHILD or a READY developer state. Example: DEVELOPER on the local tab with
                // a WARNING state matches none of these, so it gets open_device_info.
                binding.nextButton.setText(onlineHelpSelected ? R.string.tutorial_gemini
                        : ((childCurrentConfig && developerState == CheckState.WARNING) ? R.string.tutorial_enable_first
                        : ((childCurrentConfig || developerState == CheckState.READY) ? R.string.open_developer_options : R.string.open_device_info)));

                binding.deviceSummary.setText(getHostActivity().getResources().getString(R.string.tutorial_device_summary, WebLinkUtils.getDeviceName(), Build.VERSION.RELEASE));
                // Without tutorial content the official button is hidden and the summary shows the
                // missing text.
                binding.officialTutorial.setVisibility(tutorialContent == null ? View.GONE : View.VISIBLE);
                String resolvedSummary = tutorialContent == null ? getHostActivity().getResources().getString(R.string.tutorial_official_missing)
                        : getHostActivity().getResources().getString(tutorialContent.summaryRes);
                binding.summaryText.setText(resolvedSummary);
                binding.previewQuestion.setText(previewVisible ? R.string.tutorial_hide_question : R.string.tutorial_preview_question);
                binding.promptLayout.setVisibility(previewVisible ? View.VISIBLE : View.GONE);
                binding.resetQuestion.setVisibility(previewVisible ? View.VISIBLE : View.GONE);
                String prompt = buildPromptText();
                // The field is written only when its text differs, so an override already shown
                // there is not rewritten. The flag brackets the write.
                if (!TextUtils.equals(binding.inputField.getText(), prompt)) {
                        updatingQuestionText = true;
                        binding.inputField.setText(prompt);
                        updatingQuestionText = false;
                }
        }

        // 인자에 담긴 값과 함께 부모 FragmentManager로 결과를 전달한다.
        public final void sendResult(boolean ignored) {
                Bundle result = new Bundle();
                String argumentKey = StringDecoder.decode(new byte[]{}, "");
                Bundle args = arguments;
                if (args != null) {
                        result.putBoolean(argumentKey, args.getBoolean(StringDecoder.decode(new byte[]{}, "")));
                        result.putBoolean(StringDecoder.decode(new byte[]{}, ""), ignored);
                        FragmentManager manager = getParentFragmentManager();
                        String requestKey = StringDecoder.decode(new byte[]{}, "");
                        // The listener registered for the request key gets the result at once only
                        // if its lifecycle is at least STARTED.
                        ResultListenerEntry entry = (ResultListenerEntry) manager.resultListeners.get(requestKey);
                        if (entry != null && entry.lifecycle.state.compareTo(LifecycleState.STARTED) >= 0) {
                                entry.listener.onResult(result, requestKey);
                        } else {
                                // Otherwise the result is kept for later delivery and replaces any
                                // earlier pending result under the same key.
                                manager.results.put(requestKey, result);
                        }
                        if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                                Log.v("FragmentManager", "Setting fragment result with key " + requestKey + " and result " + result);
                        }
                        return;
                }
                // Without arguments nothing is sent and the helper throws.
                WindowInsetsApplier.throwIllegalStateArgs(this, " does not have any arguments.", "Fragment ");
        }

        @Override
        public final void onDestroyView() {
                super.onDestroyView();
                // Clearing binding makes later updateViews calls return early; hideKeyboard must
                // not be called after this.
                binding = null;
        }

        @Override
        public final void onDismiss(@NonNull DialogInterface dialog) {
                super.onDismiss(dialog);
                if (!dismissHandled) {
                        HostCallback currentHost = host;
                        // A rotation also dismisses the dialog before recreating it; checking for
                        // a configuration change keeps that from reporting a close. The host check
                        // avoids reading the activity once the fragment is detached.
                        if ((currentHost == null ? null : currentHost.activity) != null
                                && !getHostActivity().isChangingConfigurations()) {
                                // 구성 변경이 아닌 실제 닫힘에서만 결과를 보낸다.
                                sendResult(false);
                        }
                }
        }
}
