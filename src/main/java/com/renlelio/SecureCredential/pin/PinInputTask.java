/*
 * Runs a PIN-entry dialog on its own looper thread. Keys from an on-screen KeyBoardViewGroup fill
 * a masked field, while the real digits are kept in a parallel array. On 完成 the eight digits are
 * SM3-hashed, Base64-encoded and checked through checkPin. The latch is released and the dialog
 * cancelled on success, on the fourth failure or on Back. Cancelling also quits the looper, so
 * run() returns.
 */
package com.renlelio.SecureCredential.pin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.bean.AlgorithmConstant;
import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

/**
 * This is a single masked field of 8 digits, checked against containerId through pinService.
 */
public class PinInputTask extends PinDialogTask {

    private EditText  pinInput;
    /**
     * Positions below the field's length mirror the typed digits. The two spare slots let the
     * backspace shift read index i+1 (at most 8) safely.
     */
    private String[]  pinDigits = new String[10];
    private String    pinText   = "";

    public PinInputTask(CountDownLatch latch, Context ctx,
                        CredentialService pinService, String appId, String containerId) {
        super(latch, ctx, pinService, appId, containerId);
    }

    @Override
    public void run() {
        // Resetting the strings clears the result of any earlier run; prepare then gives this
        // thread the Looper that the dialog's handlers need.
        pinText = "";
        pinValue = "";
        Looper.prepare();

        dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout=inflater.inflate(ResourceUtil.getLayoutId(context, "pin"), null);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setView(layout);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        dialog.setCanceledOnTouchOutside(false);
        // Registered before show, so every way the dialog ends also ends Looper.loop below.
        quitLooperOnDismiss();
        dialog.setTitle("请输入pin码");
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back with repeat count 0 leaves resultCode at -1 and releases the latch without
                // a check.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    resultCode = -1;
                    latch.countDown();
                    dialog.cancel();
                }
                return false;
            }
        });
        dialog.show();

        pinInput= (EditText) layout.findViewById(ResourceUtil.getId(context, "pininputdata"));
        // TYPE_NULL blocks the system keyboard so only the on-screen keys edit the field; +15 px
        // enlarges the asterisks.
        pinInput.setInputType(InputType.TYPE_NULL);
        pinInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinInput.getTextSize()+15);
        resultView = (TextView) layout.findViewById(ResourceUtil.getId(context, "result"));

        keyboard=(KeyBoardViewGroup) layout.findViewById(ResourceUtil.getId(context, "myGroupView"));
        int len=keyboard.getChildCount();
        for(int i=0;i<len;i++){
            keyButton = (Button) keyboard.getChildAt(i);
            keyButton.setOnClickListener(new View.OnClickListener() {

                // Captured per listener because keyButton is a shared field that the loop keeps
                // overwriting.
                String buttonText=keyButton.getText().toString();
                @Override
                public void onClick(View v) {
                    Editable editable = pinInput.getText();
                    int start=0;
                    int i=0;

                    // Deletes the character before the cursor and shifts digits left. Example:
                    // [4,5,6] with the cursor at 1 becomes [5,6].
                    if(buttonText.equals("退格")){
                        start=pinInput.getSelectionStart();
                        if (editable != null && editable.length() > 0 && start > 0) {
                            editable.delete(start-1, start);
                            for(i=start-1;i<=editable.length();i++){
                                pinDigits[i]=pinDigits[i+1];
                            }
                        }
                    }else if(buttonText.equals("完成")){
                        if(editable.length()!=8){
                            resultView.setText("请输入8位PIN码");
                            resultView.setTextColor(Color.RED);
                        }else{
                            pinText = "";
                            for(i=0;i<8;i++){
                                pinText+=pinDigits[i];
                            }
                            // The digits are joined in order, then hashed and Base64-encoded, so
                            // only the hashed form ever reaches checkPin.
                            pinText = Base64.encodeToString(pinService.digest(AlgorithmConstant.HASH_SM3, pinText.getBytes()), 2);
                            resultCode = pinService.checkPin(pinText, containerId).getResultCode();
                            // Holds the hashed attempt whether or not it passed, so it is
                            // meaningful only together with resultCode 0.
                            pinValue = pinText;
                            if(resultCode!=0){
                                resultView.setText("您输入的PIN码不正确，请重新输入");
                                resultView.setTextColor(Color.RED);
                                errorCount++;
                                editable.delete(0, editable.length());
                            }
                            // Closes on success, or once errorCount passes 3. Failures 1 to 3 only
                            // clear the field; the fourth leaves resultCode nonzero and closes the
                            // dialog.
                            if(resultCode==0||errorCount>3){
                                latch.countDown();
                                dialog.cancel();
                            }
                        }
                    }else{
                        // Inserts an asterisk at the cursor and shifts digits right. Example:
                        // [1,2] with the cursor at 0 and key 7 give [7,1,2].
                        if(editable.length()<8){
                            start=pinInput.getSelectionStart();
                            editable.insert(start, "*");
                            for(i=editable.length()-2;i>=start;i--){
                                pinDigits[i+1]=pinDigits[i];
                            }
                            pinDigits[start]=buttonText;
                        }else{
                            resultView.setText("输入长度不能超过8位");
                            resultView.setTextColor(Color.RED);
                        }
                    }
                }
            });
        }
        // Blocks until the dismiss hook quits this thread's looper.
        Looper.loop();

    }
}
