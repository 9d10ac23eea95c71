/*
 * Declares callbacks for managing MASCNumber entries. They cover a multi-step add-number flow with
 * yes or no answers for screening calls, voicemail and greeting, and zip and area code entry.
 * Per-item callbacks handle delete, edit, copy, activation, profile assignment, greetings, call
 * settings and color.
 */
package com.welvevia.listeners;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.models.MASCNumber;

public interface MASCNumbersListener {

    void onMASCNumbersAddNumberConfirm();

    void onMASCNumbersAddNumberCancel();

    void onMASCNumbersSubscribeToBase();

    void onMASCNumbersShow();

    /**
     * Only this parameter is declared final; on an interface method that has no effect on
     * implementers.
     */
    void onMASCNumbersAddNumberStoreProfile(final MASCNumber number);

    void onMASCNumbersAddNumberStoreColor();

    void onMASCNumbersAddNumberStoreNew(MASCNumber number);

    void onMASCNumbersAddNumberScreenCallsYes();

    void onMASCNumbersAddNumberScreenCallsNo();

    void onMASCNumbersAddNumberSendToVoicemailYes();

    void onMASCNumbersAddNumberSendToVoicemailNo();

    void onMASCNumbersAddNumberCustomizeGreetingYes();

    void onMASCNumbersAddNumberCustomizeGreetingNo();

    void onMASCNumberZipCodeEntered(String zipCode);

    void onMASCNumberAreaCodeEntered(String areaCode);

    void onMASCNumbersRefresh();

    void onMASCNumbersItemDelete(MASCNumber mascNumber);

    void onMASCNumbersItemEdit(MASCNumber mascNumber);

    void onMASCNumbersItemCopy(MASCNumber mascNumber);

    void onMASCNumbersItemSetActive(MASCNumber mascNumber);

    /**
     * Quick activation also passes the full numbers array, unlike plain set-active, which gets
     * only the chosen number.
     */
    void onMASCNumbersItemQuickSetActive(MASCNumber mascNumber, JSONArrayWrapper mascNumbersJsonArray);

    void onMASCNumbersItemAssignToNewProfile(JSONObjectWrapper profileJsonObject, MASCNumber mascNumber);

    void onMASCNumbersItemAddGreeting();

    void onMASCNumbersItemSaveEdited(MASCNumber mascNumber);

    void onMASCNumbersItemEditCallSetting(int settingId);

    void onMASCNumbersItemEditColor(int color);

}
