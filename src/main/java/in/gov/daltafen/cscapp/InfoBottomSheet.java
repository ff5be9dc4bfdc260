/*
 * Bottom sheet that shows one of two text layouts, chosen by a variant string stored in its
 * arguments, and closes when its close button is tapped. Only the exact variant "V" gives the
 * first layout; any other value, or missing arguments, gives the terms-and-conditions layout. Each
 * view creation fills one group of text fields from the chosen layout, justifies them on newer
 * devices, then wires the close button that both layouts share.
 */
package in.gov.daltafen.cscapp;

import static android.text.Layout.JUSTIFICATION_MODE_INTER_WORD;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.vlesurvey.R;

public class InfoBottomSheet extends BottomSheetDialogFragment {
    /**
     * Set only when the variant is "V"; otherwise they stay null.
     */
    private TextView firstText,secondText,thirdText,fourthText;
    /**
     * Set only for the terms layout, so never use them after a "V" view creation.
     */
    private TextView firstTermsText, secondTermsText;
    private TextView thirdTermsText, fourthTermsText;

    private MaterialButton closeButton;
    private String variant;

    /**
     * Used by the framework to recreate the sheet, for example after a rotation. The variant then
     * comes back from the arguments.
     */
    public InfoBottomSheet() {
    }

    /**
     * The variant string picks the layout when the view is created. It is kept in the arguments so
     * that a recreated sheet shows the same layout.
     */
    public InfoBottomSheet(String variant){
        Bundle args = new Bundle();
        args.putString("variant", variant);
        setArguments(args);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // A missing arguments Bundle gives a null variant instead of an exception.
        variant = getArguments() == null ? null : getArguments().getString("variant");
        // TextUtils.equals accepts null, so a null variant fails the match and takes the else
        // branch; "v" in lower case also falls through to the terms layout.
        if(TextUtils.equals(variant,"V")){
            rootView = inflater.inflate(R.layout.bottom_sheet_layout,container,false);
            firstText = rootView.findViewById(R.id.tv_Text);
            secondText = rootView.findViewById(R.id.tv_Text1);
            thirdText = rootView.findViewById(R.id.tv_Text2);
            fourthText = rootView.findViewById(R.id.tv_Text3);


                // Inter-word justification needs API 26; on older devices the text keeps its
                // default alignment.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                   firstText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                    secondText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                    thirdText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                    fourthText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                }


        }else {
            rootView = inflater.inflate(R.layout.terms_and_conditions_csc_official,container,false);
            firstTermsText = rootView.findViewById(R.id.tv_Text11);
            secondTermsText = rootView.findViewById(R.id.tv_Text22);
            thirdTermsText = rootView.findViewById(R.id.tv_Text33);
            fourthTermsText = rootView.findViewById(R.id.tv_Text44);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                firstTermsText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                secondTermsText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                thirdTermsText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
                fourthTermsText.setJustificationMode(JUSTIFICATION_MODE_INTER_WORD);
            }

        }

        // Looked up after the branch, so both layouts must contain a view with this id or setting
        // the listener fails.
        closeButton = rootView.findViewById(R.id.btn_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoBottomSheet.this.dismiss();
            }
        });

        return rootView;
    }
}
