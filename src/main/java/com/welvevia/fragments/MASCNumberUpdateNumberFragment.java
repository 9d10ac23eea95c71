/*
 * Edits one number record held as JSON: its label, call setting, greeting and color. The record
 * arrives as a JSON string argument and is parsed into two copies. The original copy is kept for
 * comparison, and the working copy receives every edit. onStart fills the views from the working
 * copy, and spinner selections and color changes write back into it while raising a shared
 * dataChanged flag. Saving, adding a greeting, picking a color and choosing a call setting are all
 * handed to the host activity through MASCNumbersListener, so the host must implement that
 * interface.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.AudioMessageGreeting;
import com.welvevia.models.MASCNumber;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

import org.json.JSONException;

public class MASCNumberUpdateNumberFragment extends MASCBaseFragment
implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {
	/**
	 * Bundle key for the record's JSON text passed to newInstance.
	 */
	private static final String KEY_MASC_NUMBER = "mascNumber";
	
	private SwipeRefreshLayout refreshLayout;
    private RelativeLayout colorButton;
    private EditText profileNameView;
    private TextView mascNumberView;
    private Spinner callSettingSpinner, greetingSpinner;
    private ArrayAdapter<String> greetingAdapter;
	/**
	 * Two separate parses of the same argument. Edits go only to mascNumberObject, so
	 * originalMascNumberObject still holds the loaded call setting for comparison.
	 */
	private JSONObjectWrapper mascNumberObject, originalMascNumberObject;
	/**
	 * Audio messages and greetingAdapter entries are added in the same order, so a spinner
	 * position indexes both.
	 */
	private JSONArrayWrapper audioMessages;
	private ArrayList<AudioMessageGreeting> audioMessagesArray;
	/**
	 * Current color as an int, the form passed to the listener when the color button is tapped.
	 */
	private int color;
	/**
	 * Set by explicit edits. isDataChanged also compares the label text separately.
	 */
	private boolean dataChanged = false;
	
	private MASCNumbersListener listener;
	
	/**
	 * mascNumber is the record's JSON text, which onCreate parses.
	 */
	public static MASCNumberUpdateNumberFragment newInstance(String mascNumber) {
		MASCNumberUpdateNumberFragment f = new MASCNumberUpdateNumberFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_MASC_NUMBER, mascNumber);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
    	Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void setFragmentId() {
		fragmentId = 112;
    	MASCLog.w(MASCNumberUpdateNumberFragment.this, "setFragmentId fragmentId:"+fragmentId+"***");
	}

	@Override
	public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");
        // Returns false when called before onViewCreated has bound the layout. The spinner is
        // started through post, so it runs from the view's message queue rather than inline.
        if (refreshLayout!=null) {
        	refreshLayout.post(new Runnable() {
    			@Override
    			public void run() {
    				refreshLayout.setRefreshing(true);
    			}
    		});
        	return true;
        }
        
        return false;
	}

	@Override
	public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");
        if (refreshLayout!=null) {
        	refreshLayout.setRefreshing(false);
        	return true;
        }
        
        return false;
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host activity does not implement MASCNumbersListener.
        listener = (MASCNumbersListener)context;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getArguments();
		if (bundle!=null) {
			try {
				String mascNumber = bundle.getString(KEY_MASC_NUMBER, "");
				// Both objects start empty, so a blank or whitespace-only argument yields empty
				// records rather than a parse attempt.
				originalMascNumberObject = new JSONObjectWrapper();
				mascNumberObject = new JSONObjectWrapper();
				if (FormatUtility.isValidTrim(mascNumber)) {
					originalMascNumberObject = new JSONObjectWrapper(mascNumber.trim());
					mascNumberObject = new JSONObjectWrapper(mascNumber.trim());
				}
			} catch (JSONException e) {
				MASCLog.print(getActivity(), e);
			}
		}
		MASCLog.w(this, "originalMascNumberObject:"+((originalMascNumberObject!=null)?originalMascNumberObject.toString():"NULL")+"|"+
					 	"mascNumberObject:"+((mascNumberObject!=null)?mascNumberObject.toString():"NULL")+"***");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_masc_number_update, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        
		refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.mascNumberUpdateRefreshLayout);
		RelativeLayout headerRightButton1 = (RelativeLayout)view.findViewById(R.id.headerRightButton1);
        FontAwesomeTextView headerRightText1 = (FontAwesomeTextView)view.findViewById(R.id.headerRightText1);
		mascNumberView = (TextView)view.findViewById(R.id.mascNumberUpdateNumber);
		profileNameView = (EditText)view.findViewById(R.id.mascNumberUpdateLabel);
		callSettingSpinner = (Spinner)view.findViewById(R.id.mascNumberUpdateCallSettingSpinner);
		greetingSpinner = (Spinner)view.findViewById(R.id.mascNumberUpdateGreetingSpinner);
		RelativeLayout startGreetingButton = (RelativeLayout)view.findViewById(R.id.mascNumberUpdateAddGreetingButton);
        colorButton = (RelativeLayout)view.findViewById(R.id.mascNumberUpdateColorButton);
		
		// The title is set only when the activity is a TopActivity. Any failure is logged, and
		// view setup continues.
		try {
			((TopActivity)getActivity()).setActionbarTitle(getActivity().getString(R.string.edit_number_string));
		} catch (ClassCastException e) {
			MASCLog.print(getActivity(), e);
		} catch (Exception e) {
			MASCLog.print(getActivity(), e);
		}
		headerRightButton1.setVisibility(View.VISIBLE);
        headerRightText1.setText(R.string.fa_check);
		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
		refreshLayout.setEnabled(true);
		headerRightButton1.setOnClickListener(this);
		startGreetingButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        // The greeting listener is attached before onStart gives the spinner an adapter, so the
        // first selection made in loadAudioMessages is delivered to onItemSelected.
        greetingSpinner.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the views are refilled from the working copy, including any
		// edits not yet saved.
		MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumberObject);
		mascNumberView.setText(Functions.formatCompletePhoneNumber(mascNumber.getNumber()));
		profileNameView.setText(mascNumber.getLabel());
		profileNameView.setOnEditorActionListener(this);
		refreshCallSetting();
		AudioMessageGreeting greeting = mascNumber.getGreeting();
		// The greeting spinner is populated only when the record already has a greeting. Otherwise
		// it keeps no adapter.
		if (greeting!=null) {
			loadAudioMessages(greeting.getId());
		}
		setColor(mascNumberObject);
		
		// Places the cursor after the existing label text, then focuses the field and opens the
		// keyboard for typing.
		profileNameView.setSelection(profileNameView.getEditableText().toString().length());
		profileNameView.requestFocus();
        ViewUtility.showSoftKeyboard(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDetach() {
        super.onDetach();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
	}
    
    /**
     * smsId is the greeting id to preselect. A new adapter replaces the old one on each call.
     */
    public void loadAudioMessages(long smsId) {
        MASCLog.w(this, "loadAudioMessages audioMessageId:"+smsId+"***");

        greetingAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        greetingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        greetingAdapter.setNotifyOnChange(true);
        greetingSpinner.setAdapter(greetingAdapter);
        JSONObjectWrapper audioMessageObject;
		audioMessages = SharedPreferencesWrapper.getAudioMessages(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()));
        if (audioMessages!=null && audioMessages.length()>0) {
        	if (audioMessagesArray==null) {
        		audioMessagesArray = new ArrayList<>();
        	}
        	AudioMessageGreeting audioMessageGreeting;
        	for (int x=0; x<audioMessages.length(); x++) {
        		audioMessageObject = audioMessages.getJSONObjectWrapper(x);
        		audioMessageGreeting = new AudioMessageGreeting(audioMessageObject);
        		audioMessagesArray.add(audioMessageGreeting);
        		greetingAdapter.add(audioMessageGreeting.getName());
        	}
        }
        // Falls back to the first entry, then moves to the first message whose "id" equals smsId.
        // A missing id reads as -1. For example, ids [5, 9] with smsId 9 select position 1.
        greetingSpinner.setSelection(0);
        if (audioMessages!=null) {
            for (int x=0; x<audioMessages.length(); x++) {
            	audioMessageObject = audioMessages.getJSONObjectWrapper(x);
            	if (audioMessageObject!=null && audioMessageObject.get("id", -1)==smsId) {
	                MASCLog.w(this, x+" loadAudioMessages audioMessageId:"+smsId+"|audioMessageObject:"+((audioMessageObject!=null)?audioMessageObject.toString():"NULL")+"***");
	        		greetingSpinner.setSelection(x);
	        		break;
	            }
            }
        }
    }
	
	/**
	 * callSetting is a spinner position. Positions 0, 1 and 2 map to stored values 2, 3 and 4, and
	 * any other value falls to position 0 / value 2. Example: the original record holds 4, so
	 * initialPosition is 2. Passing 1 differs, marks the data changed and stores 3. A position
	 * equal to the original does not reset the flag.
	 */
	public void setCallSetting(int callSetting) {
		try {
			int initialPosition = 0;
			int initialCallSetting = originalMascNumberObject.get("callSetting", 2);
			switch (initialCallSetting) {
				case 3: initialPosition = 1; break;
				case 4: initialPosition = 2; break;
				default: initialPosition = 0; break;
			}
			if (initialPosition!=callSetting) {
				setDataChanged(true);
			}
			
			int newCallSetting = 2;
	    	switch (callSetting) {
		    	case 1: newCallSetting = 3; break;
		    	case 2: newCallSetting = 4; break;
		    	default: newCallSetting = 2; break;
	    	}
	    	mascNumberObject.put("callSetting", newCallSetting);
	        MASCLog.w(this, "setCallSetting initialPosition:"+initialPosition+"|position:"+callSetting+"|initialCallSetting:"+initialCallSetting+"|mascNumberObject:"+mascNumberObject+"***");
        } catch (JSONException e) {
            MASCLog.print(getActivity(), e);
        }
	}
	
	/**
	 * Rebuilds the call setting spinner and selects the position matching the working copy's
	 * stored value, with the same 2/3/4 to 0/1/2 mapping as setCallSetting.
	 */
	public void refreshCallSetting() {
		MASCLog.w(this, "refreshCallSetting");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setNotifyOnChange(true);
        // The listener is detached before the adapter and selection change. Otherwise the
        // selection made here would be reported to the host as a user edit.
        callSettingSpinner.setOnItemSelectedListener(null);
        callSettingSpinner.setAdapter(adapter);
        for (int x=0; x<Constants.CALL_SETTING_OPTIONS.length; x++) {
        	adapter.add(Constants.CALL_SETTING_OPTIONS[x]);
        };
        int callSetting = mascNumberObject.get("callSetting", 2);
		switch (callSetting) {
			case 2: callSettingSpinner.setSelection(0); break;
			case 3: callSettingSpinner.setSelection(1); break;
			case 4: callSettingSpinner.setSelection(2); break;
			default: callSettingSpinner.setSelection(0); break;
		}
        
        // The listener is reattached after a 400 ms delay, so the selection set above is already
        // in place before edits are reported again.
        callSettingSpinner.postDelayed(new Runnable() {
			@Override
			public void run() {
				callSettingSpinner.setOnItemSelectedListener(MASCNumberUpdateNumberFragment.this);
			}
        }, 400);
	}
	
	/**
	 * initialize is true when loading the record's own color, so that load is not counted as a
	 * change. Any other call with a different color marks the data changed.
	 */
	public void setColor(int color, boolean initialize) {
    	if (!initialize && this.color!=color) {
    		setDataChanged(true);
    	}
    	this.color = color;
        colorButton.setBackgroundColor(color);
        
        // The working copy stores the color as the string from Functions.getRGBColor, not the int.
        String rgbString = Functions.getRGBColor(color);
        MASCLog.w(this, "setColor color:"+color+"|isInitialColor:"+initialize+"|rgbString:"+rgbString+"***");
        try {
        	mascNumberObject.put("color", rgbString);
        } catch (JSONException e) {
        	MASCLog.print(getActivity(), e);
        }
	}
	
	/**
	 * Reports true if any edit raised the flag, or if the trimmed label field differs from the
	 * trimmed label in the working copy. For example, "Work " against "Work" counts as unchanged.
	 */
	public boolean isDataChanged() {
		MASCLog.w(this, "isDataChanged dataChanged:"+dataChanged+"***");
		if (dataChanged) {
			return true;
		}
		
		MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumberObject); 
		if (!profileNameView.getEditableText().toString().trim().contentEquals(mascNumber.getLabel().trim())) {
			return true;
		}
		
		return dataChanged;
	}
	
	public void setDataChanged(boolean dataChanged) {
		MASCLog.w(this, "setDataChanged dataChanged:"+dataChanged+"***");
		this.dataChanged = dataChanged;
	}
	
	/**
	 * Same effect as setDataChanged(false).
	 */
	public void clearDataChanged() {
		MASCLog.w(this, "clearDataChanged");
		dataChanged = false;
	}
	
	/**
	 * The label is read from the field only at save time. Other edits are already in
	 * mascNumberObject when it is wrapped and passed to the listener.
	 */
	private void save() {
		String label = profileNameView.getEditableText().toString().trim();
		MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumberObject);
		mascNumber.setLabel(label);
		if (listener!=null) {
			listener.onMASCNumbersItemSaveEdited(mascNumber);
		}
	}
	
	/**
	 * Reads the record's color through MASCNumber and applies it as the initial color, then lets
	 * Functions.setProfileBarColorText style the color button from the record.
	 */
	private void setColor(JSONObjectWrapper mascNumberObject) {
		MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumberObject);
		int color = mascNumber.getColorInt();
		setColor(color, true);
    	Functions.setProfileBarColorText(getActivity(), colorButton, null, mascNumberObject);
	}
	
	@Override
	public void onRefresh() {
		MASCLog.w(this, "onRefresh");
		
		dismissRefreshLayout();
	}

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before dispatching. The header check button
        // saves, and the other two buttons delegate to the host.
        ViewUtility.hideSoftKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.headerRightButton1:
                save();
                break;
            case R.id.mascNumberUpdateAddGreetingButton:
                if (listener!=null) {
                    listener.onMASCNumbersItemAddGreeting();
                }
                break;
            case R.id.mascNumberUpdateColorButton:
                if (listener!=null) {
                    listener.onMASCNumbersItemEditColor(color);
                }
                break;
        }
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		MASCLog.w(this, "onItemSelected position:"+position+"***");
		switch (parent.getId()) {
	        // The call setting position goes to the host rather than being stored here.
	        // setCallSetting is the public method that writes a position into the record.
	        case R.id.mascNumberUpdateCallSettingSpinner:
	        	if (listener!=null) {
	            	listener.onMASCNumbersItemEditCallSetting(position);
	            }
	            break;
	        case R.id.mascNumberUpdateGreetingSpinner:
	        	try {
	        		MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumberObject);
					AudioMessageGreeting greeting = mascNumber.getGreeting();
					int initialPosition = 0;
					// Change detection matches the current greeting by name in the adapter. If the
					// name is not found, getPosition returns -1 and no change is flagged, but the
					// selected greeting is still written.
					if (greeting!=null) {
						initialPosition = greetingAdapter.getPosition(greeting.getName()); 
						if (initialPosition >= 0 && initialPosition!=position) {
							setDataChanged(true);
						}
					}
					// Relies on audioMessages and the adapter sharing positions, so the selected
					// position picks the matching JSON message.
					JSONObjectWrapper audioMessageObject = audioMessages.getJSONObjectWrapper(position);
					mascNumberObject.put("greeting", audioMessageObject);
	                MASCLog.w(this, "Greeting onItemSelected initialGreetingPosition:"+initialPosition+"|position:"+position+"|mascNumberObject:"+mascNumberObject+"***");
	            } catch (JSONException e) {
	                MASCLog.print(getActivity(), e);
	            }
	        	break;
		}
	}
		
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Returns true for every action, so each editor action is consumed. Only IME_ACTION_GO saves.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ViewUtility.hideSoftKeyboard(getActivity());
		switch (actionId) {
			case EditorInfo.IME_ACTION_GO:
				save();
				break;
		}
		return true;
	}
}
