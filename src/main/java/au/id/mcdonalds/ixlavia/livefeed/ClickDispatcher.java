/*
 * Routes clicks for the live feed configuration screen and its four source dialogs through one
 * listener. The constructor overload picks the numeric kind, and onClick casts the stored owner
 * back to that type and compares the clicked view with the owner's buttons by identity. On the
 * screen, OK writes the name and both source mappings into the live feed record and saves it,
 * while the source buttons open a dialog seeded with that source's JSON and its generation or
 * consumption role. In a dialog, Validate starts a background check, and OK or Cancel hand a
 * bundle back through the owner's callbacks before dismissing.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Each instance serves exactly one owner; kind and owner are final and set together in each
 * constructor, so the cast chosen in onClick always matches the constructor used.
 */
class ClickDispatcher implements View.OnClickListener {
    /**
     * 0 = config activity, 1 = Efergy, 2 = Fronius, 3 = SolarEdge, 4 = VeraLite; onClick's default
     * branch is what handles 4.
     */
    public final int kind;
    /**
     * Held as Object and cast in each branch of onClick; the constructor overload fixes its
     * runtime type.
     */
    final Object owner;

    public ClickDispatcher(EfergyConfigFragment owner){
        kind = 1;
        this.owner = owner;
    }

    public ClickDispatcher(SolarEdgeConfigFragment owner){
        kind = 3;
        this.owner = owner;
    }

    public ClickDispatcher(FroniusConfigFragment owner){
        kind = 2;
        this.owner = owner;
    }

    public ClickDispatcher(VeraLiteConfigFragment owner){
        kind = 4;
        this.owner = owner;
    }

    public ClickDispatcher(LiveFeed_Config_Activity owner){
        kind = 0;
        this.owner = owner;
    }

    /**
     * Each branch tests every button of its owner in turn with separate ifs; only the blocks whose
     * button is the clicked view run.
     */
    public void onClick(View v) {
        switch(kind){
            case 0: {
                // Save path: the record's name and both mapping strings are overwritten from the
                // current text field and source configs, and the record is saved before the
                // activity finishes.
                if (v == ((LiveFeed_Config_Activity) owner).okButton) {

                    ((LiveFeed_Config_Activity) owner).liveFeed.putString("name", ((LiveFeed_Config_Activity) owner).feedName.getText().toString());
                    ((LiveFeed_Config_Activity) owner).liveFeed.putString("generationMapping", ((LiveFeed_Config_Activity) owner).generationSource.getJson().toString());
                    ((LiveFeed_Config_Activity) owner).liveFeed.putString("consumptionMapping", ((LiveFeed_Config_Activity) owner).consumptionSource.getJson().toString());
                    ((LiveFeed_Config_Activity) owner).liveFeed.save();
                    ((LiveFeed_Config_Activity) owner).finish();
                }
                // Cancel only finishes; nothing is written to the record, so the name edit and any
                // source changes returned from dialogs are dropped.
                if (v == ((LiveFeed_Config_Activity) owner).cancelButton) {
                    ((LiveFeed_Config_Activity) owner).finish();
                }
                // Opens the generation source dialog. Its arguments carry the current JSON and the
                // GENERATION role; the dialog hands this same bundle back through onRestore, which
                // is how LiveFeed_Config_Activity knows which source to replace.
                if (v == ((LiveFeed_Config_Activity) owner).genSourceButton) {
                    FragmentManager fm = ((LiveFeed_Config_Activity) owner).getFragmentManager();
                    DialogFragment blat = ((LiveFeed_Config_Activity) owner).generationSource.createDialog();
                    Bundle args = new Bundle();
                    args.putString(SourceConfigFragment.ARG_SOURCE_JSON, ((LiveFeed_Config_Activity) owner).generationSource.getJson().toString());
                    args.putInt(SourceConfigFragment.ARG_SOURCE_TYPE, SourceConfigFragment.GENERATION);
                    blat.setArguments(args);
                    // The tag only names the dialog fragment within the fragment manager.
                    blat.show(fm, "Generation Source");
                }

                // Same as the generation case, but with the consumption source and the CONSUMPTION
                // role.
                if (v == ((LiveFeed_Config_Activity) owner).conSourceButton) {
                    FragmentManager fm = ((LiveFeed_Config_Activity) owner).getFragmentManager();
                    DialogFragment blat = ((LiveFeed_Config_Activity) owner).consumptionSource.createDialog();
                    Bundle args = new Bundle();
                    args.putString(SourceConfigFragment.ARG_SOURCE_JSON, ((LiveFeed_Config_Activity) owner).consumptionSource.getJson().toString());
                    args.putInt(SourceConfigFragment.ARG_SOURCE_TYPE, SourceConfigFragment.CONSUMPTION);
                    blat.setArguments(args);
                    blat.show(fm, "Consumption Source");
                }
                break;
            }
            case 1: {
                if (v == ((EfergyConfigFragment) owner).validateButton) {

                    // The Validate button has been clicked - validate the entered token
                    ValidateTask validateTask = new ValidateTask((EfergyConfigFragment) owner);

                    // Whitespace anywhere in the token is removed before validation, e.g. " ab c "
                    // becomes "abc"; the OK path below stores the field text as typed.
                    String inputText = ((EfergyConfigFragment) owner).appTokenEdit.getText().toString().replaceAll("\\s","");
                    validateTask.setInputText(inputText);
                    // Runs asynchronously; the task handles its own result afterwards, so OK can
                    // be pressed before validation has finished.
                    validateTask.execute(new String[0]);

                }
                if(v == ((EfergyConfigFragment) owner).okButton) {
                    try {
                        // Stash the data from the Text Fields into the JSON Representation
                        ((EfergyConfigFragment) owner).sourceJson.put("api_token", ((EfergyConfigFragment) owner).appTokenEdit.getText().toString());
                        // getSelectedItem() is null when the spinner has no selection, for example
                        // before validation has filled it; then any earlier sourceMapping in the
                        // JSON is left as it was.
                        if (((EfergyConfigFragment) owner).sourceMappingSpinner.getSelectedItem() != null)
                            ((EfergyConfigFragment) owner).sourceJson.put("sourceMapping", ((EfergyConfigFragment) owner).sourceMappingSpinner.getSelectedItem().toString());
                    } catch (Exception e) {
                        // A failed put is only logged; the dialog still returns sourceJson with
                        // whatever fields were set before the failure.
                        Log.e("LF_Config_Frag_Efergy", "Exception", e);
                    }

                    // Return the source configuration back to the caller
                    Bundle result = ((EfergyConfigFragment) owner).getArguments();
                    // The arguments bundle is updated in place, so it keeps the ARG_SOURCE_TYPE
                    // the caller put there and the receiver can still tell which source this is.
                    result.putString(SourceConfigFragment.ARG_SOURCE_JSON, ((EfergyConfigFragment) owner).sourceJson.toString());
                    ((EfergyConfigFragment) owner).callbacks.onRestore(result);

                    // And go away ...
                    ((EfergyConfigFragment) owner).dismiss();
                }
                // Returns the arguments unchanged, so the caller rebuilds the source from the JSON
                // it originally passed in.
                if(v == ((EfergyConfigFragment) owner).cancelButton) {
                    // The user has clicked the cancel button:  Return the original configuration
                    ((EfergyConfigFragment) owner).callbacks.onRestore(((EfergyConfigFragment) owner).getArguments());
                    ((EfergyConfigFragment) owner).dismiss();
                }
                break;
            }
            // Fronius: same flow as Efergy, with the local IP address as the only field, no
            // whitespace stripping before validation and no mapping spinner.
            case 2: {
                if (v == ((FroniusConfigFragment) owner).validateButton) {

                    // The Validate button has been clicked - validate the entered address
                    ValidateTask validateTask = new ValidateTask((FroniusConfigFragment) owner);
                    validateTask.setInput(((FroniusConfigFragment) owner).localIpEdit.getText().toString());
                    validateTask.execute(new String[0]);

                }
                if(v == ((FroniusConfigFragment) owner).okButton) {
                    try {
                        // Stash the data from the Text Fields into the JSON Representation
                        ((FroniusConfigFragment) owner).sourceJson.put("local_ip_address",((FroniusConfigFragment) owner).localIpEdit.getText().toString());
                    } catch (Exception e) {
                        Log.e("LF_Config_Frag_Fronius", "Exception", e);
                    }

                    // Return the source configuration back to the caller
                    Bundle result = ((FroniusConfigFragment) owner).getArguments();
                    result.putString(SourceConfigFragment.ARG_SOURCE_JSON, ((FroniusConfigFragment) owner).sourceJson.toString());
                    ((FroniusConfigFragment) owner).callbacks.onRestore(result);

                    // And go away ...
                    ((FroniusConfigFragment) owner).dismiss();
                }
                if(v == ((FroniusConfigFragment) owner).cancelButton) {
                    // The user has clicked the cancel button:  Return the original configuration
                    ((FroniusConfigFragment) owner).callbacks.onRestore(((FroniusConfigFragment) owner).getArguments());
                    ((FroniusConfigFragment) owner).dismiss();
                }
                break;
            }
            case 3: {
                // SolarEdge: key and site ID are both whitespace-stripped and handed to a
                // ValidateTask2 kept on the fragment rather than to ValidateTask.
                if (v == ((SolarEdgeConfigFragment) owner).validateButton) {

                    // The Validate button has been clicked - validate the entered key and site
                    ((SolarEdgeConfigFragment) owner).validateTask = new ValidateTask2((SolarEdgeConfigFragment) owner);

                    String inputText = ((SolarEdgeConfigFragment) owner).appTokenEdit.getText().toString().replaceAll("\\s","");
                    ((SolarEdgeConfigFragment) owner).validateTask.setApiKey(inputText);
                    inputText = ((SolarEdgeConfigFragment) owner).siteIdEdit.getText().toString().replaceAll("\\s","");
                    ((SolarEdgeConfigFragment) owner).validateTask.setSiteId(inputText);
                    ((SolarEdgeConfigFragment) owner).validateTask.execute(new String[0]);

                }
                // Both fields are stored as typed; unlike Efergy and VeraLite there is no mapping
                // spinner to read here.
                if(v == ((SolarEdgeConfigFragment) owner).okButton) {
                    try {
                        // Stash the data from the Text Fields into the JSON Representation
                        ((SolarEdgeConfigFragment) owner).sourceJson.put("api_token", ((SolarEdgeConfigFragment) owner).appTokenEdit.getText().toString());
                        ((SolarEdgeConfigFragment) owner).sourceJson.put("site_id", ((SolarEdgeConfigFragment) owner).siteIdEdit.getText().toString());
                    } catch (Exception e) {
                        Log.e(((SolarEdgeConfigFragment) owner).logTag, "Exception", e);
                    }

                    // Return the source configuration back to the caller
                    Bundle result = ((SolarEdgeConfigFragment) owner).getArguments();
                    result.putString(SourceConfigFragment.ARG_SOURCE_JSON, ((SolarEdgeConfigFragment) owner).sourceJson.toString());
                    ((SolarEdgeConfigFragment) owner).callbacks.onRestore(result);

                    // And go away ...
                    ((SolarEdgeConfigFragment) owner).dismiss();
                }
                if(v == ((SolarEdgeConfigFragment) owner).cancelButton) {
                    // The user has clicked the cancel button:  Return the original configuration
                    ((SolarEdgeConfigFragment) owner).callbacks.onRestore(((SolarEdgeConfigFragment) owner).getArguments());
                    ((SolarEdgeConfigFragment) owner).dismiss();
                }
                break;
            }
            default: {
                // VeraLite (kind 4): validates the address like Fronius, but keeps the task on the
                // fragment, and OK also stores the spinner's sourceMapping when one is selected.
                if (v == ((VeraLiteConfigFragment) owner).validateButton) {

                    // The Validate button has been clicked - validate the entered address
                    ((VeraLiteConfigFragment) owner).validator = new ValidateTask((VeraLiteConfigFragment) owner);

                    ((VeraLiteConfigFragment) owner).validator.setInput(((VeraLiteConfigFragment) owner).localIpEdit.getText().toString());
                    ((VeraLiteConfigFragment) owner).validator.execute(new String[0]);

                }
                if(v == ((VeraLiteConfigFragment) owner).okButton) {
                    try {
                        // Stash the data from the Text Fields into the JSON Representation
                        ((VeraLiteConfigFragment) owner).sourceJson.put("local_ip_address", ((VeraLiteConfigFragment) owner).localIpEdit.getText().toString());
                        if (((VeraLiteConfigFragment) owner).sourceMappingSpinner.getSelectedItem() != null)
                            ((VeraLiteConfigFragment) owner).sourceJson.put("sourceMapping", ((VeraLiteConfigFragment) owner).sourceMappingSpinner.getSelectedItem().toString());
                    } catch (Exception e) {
                        Log.e(((VeraLiteConfigFragment) owner).logTag, "Exception", e);
                    }

                    // Return the source configuration back to the caller
                    Bundle result = ((VeraLiteConfigFragment) owner).getArguments();
                    result.putString(SourceConfigFragment.ARG_SOURCE_JSON, ((VeraLiteConfigFragment) owner).sourceJson.toString());
                    ((VeraLiteConfigFragment) owner).callbacks.onRestore(result);

                    // And go away ...
                    ((VeraLiteConfigFragment) owner).dismiss();
                }
                if(v == ((VeraLiteConfigFragment) owner).cancelButton) {
                    // The user has clicked the cancel button:  Return the original configuration
                    ((VeraLiteConfigFragment) owner).callbacks.onRestore(((VeraLiteConfigFragment) owner).getArguments());
                    ((VeraLiteConfigFragment) owner).dismiss();
                }
                break;
            }
        }
    }
}
