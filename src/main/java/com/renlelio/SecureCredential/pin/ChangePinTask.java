/*
 * Runs a change-PIN dialog on its own looper thread. The dialog has three masked 8-digit fields
 * (old, new, confirm) fed only by the Buttons of an on-screen KeyBoardViewGroup. Each field's text
 * holds only asterisks, while the real digits are kept in parallel arrays at matching positions.
 * On 完成 the old PIN is SM3-hashed, Base64-encoded and checked through checkPin. If it passes and
 * the new and confirm entries match, the hashed new PIN is stored, the latch is counted down and
 * the dialog is cancelled, which also quits the looper so run() returns.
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
import android.widget.Toast;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.bean.AlgorithmConstant;
import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

public class ChangePinTask extends PinDialogTask {

    /**
     * Positions 0 up to the field's length minus one always hold the typed digits in display
     * order. The two spare slots beyond 8 let the left-shift on backspace read index i+1 (at most
     * 8) without going out of bounds.
     */
    private String[]        oldPinDigits;
    private String[]        newPinDigits;
    private String[]        confirmPinDigits;
    private EditText        oldPinInput;
    private EditText        newPinInput;
    private EditText        confirmPinInput;
    private String newPinText;
    private String confirmPinText;
    /**
     * After a successful old-PIN check this holds the Base64 form of the SM3 digest, not the raw
     * digits. It stays "" if the dialog ends before 完成.
     */
    public String          oldPin;
    /**
     * Set only when old PIN, new PIN and confirmation all pass; it is the same hashed Base64 form
     * as oldPin.
     */
    public String          confirmedPin;

    public ChangePinTask(CountDownLatch latch, Context context,
                         CredentialService pinService, String appId, String containerId) {
        super(latch, context, pinService, appId, containerId);
    }

    @Override
    public void run() {
        // Fresh arrays and empty strings on each run keep digits from an earlier run from leaking
        // in. pinValue is never set again by this task, so it stays "".
        oldPinDigits = new String[10];
        newPinDigits = new String[10];
        confirmPinDigits = new String[10];
        pinValue = "";
        oldPin = "";
        confirmedPin = "";
        confirmPinText = "";
        newPinText = "";

        // The dialog and its handlers are created on this non-main thread, which needs its own
        // Looper. prepare must come before the dialog is built, and loop at the end blocks until
        // the dismiss hook quits it. prepare throws if the thread already has a Looper, so each
        // run needs its own thread.
        Looper.prepare();

        dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(
                ResourceUtil.getLayoutId(context, "modpin"), null);
        // TYPE_SYSTEM_ALERT lets the dialog appear from a Context that is not an Activity. That
        // window type requires the system-alert-window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setView(layout);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        dialog.setCanceledOnTouchOutside(false);
        quitLooperOnDismiss();
        // Back with repeat count 0 abandons the change: resultCode becomes -1, the latch is
        // released and cancel ends the looper through the dismiss hook.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    resultCode = -1;
                    latch.countDown();
                    dialog.cancel();
                }
                return false;
            }
        });
        dialog.show();

        oldPinInput = (EditText) layout.findViewById(ResourceUtil.getId(context,
                "oldpin"));
        newPinInput = (EditText) layout.findViewById(ResourceUtil.getId(context,
                "newpin_one"));
        confirmPinInput = (EditText) layout.findViewById(ResourceUtil
                .getId(context, "newpin_two"));
        // TYPE_NULL keeps the system soft keyboard from appearing, so only the on-screen buttons
        // change the text. The extra 15 px enlarges the asterisks.
        newPinInput.setInputType(InputType.TYPE_NULL);
        newPinInput.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                newPinInput.getTextSize() + 15);
        confirmPinInput.setInputType(InputType.TYPE_NULL);
        confirmPinInput.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                confirmPinInput.getTextSize() + 15);
        oldPinInput.setInputType(InputType.TYPE_NULL);
        oldPinInput.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                oldPinInput.getTextSize() + 15);
        resultView = (TextView) layout
                .findViewById(ResourceUtil.getId(context, "result"));

        keyboard = (KeyBoardViewGroup) layout.findViewById(ResourceUtil.getId(
                context, "myGroupView"));
        // Every child is cast to Button; a child of any other type would throw ClassCastException
        // here.
        int len = keyboard.getChildCount();

        for (int i = 0; i < len; i++) {
            keyButton = (Button) keyboard.getChildAt(i);
            keyButton.setOnClickListener(new View.OnClickListener() {

                // The label is captured when each listener is created because keyButton is a
                // shared field that the loop overwrites. Reading it later in onClick would always
                // give the last button's text.
                String buttonText = keyButton.getText().toString();

                @Override
                public void onClick(View v) {
                    Editable editable = oldPinInput.getText();
                    Editable newPinEditable = newPinInput.getText();
                    Editable confirmPinEditable = confirmPinInput.getText();
                    // The focused field decides which text and digit array a key edits. If none of
                    // the three fields has focus, digit keys and backspace change nothing.
                    View focusview = dialog.getCurrentFocus();
                    int start = 0;
                    int i = 0;

                    // Backspace removes the character before the cursor and shifts later digits
                    // one place left. Example: digits [1,2,3] with the cursor at 2 delete index 1,
                    // then d[1]=d[2]=3 and d[2]=d[3]=null, giving [1,3].
                    if (buttonText.equals("退格")) {
                        if (focusview.getId() == newPinInput.getId()) {
                            start = newPinInput.getSelectionStart();
                            if (newPinEditable != null && newPinEditable.length() > 0 && start > 0) {
                                newPinEditable.delete(start - 1, start);
                                for (i = start - 1; i <= newPinEditable.length(); i++) {
                                    newPinDigits[i] = newPinDigits[i + 1];
                                }
                            }
                        } else if (focusview.getId() == confirmPinInput.getId()) {
                            start = confirmPinInput.getSelectionStart();
                            if (confirmPinEditable != null
                                    && confirmPinEditable.length() > 0 && start > 0) {
                                confirmPinEditable.delete(start - 1, start);
                                for (i = start - 1; i <= confirmPinEditable.length(); i++) {
                                    confirmPinDigits[i] = confirmPinDigits[i + 1];
                                }
                            }
                        } else if (focusview.getId() == oldPinInput.getId()) {
                            start = oldPinInput.getSelectionStart();
                            if (editable != null && editable.length() > 0 && start > 0) {
                                editable.delete(start - 1, start);
                                for (i = start - 1; i <= editable.length(); i++) {
                                    oldPinDigits[i] = oldPinDigits[i + 1];
                                }
                            }
                        }
                    } else if (buttonText.equals("完成")) {

                        // All three fields must hold exactly 8 characters before anything is
                        // hashed or checked.
                        if (newPinEditable.length() == 8
                                && confirmPinEditable.length() == 8
                                && editable.length() == 8) {

                            oldPin = "";
                            for (i = 0; i < 8; i++) {
                                oldPin += oldPinDigits[i];
                            }
                            oldPin = Base64.encodeToString(pinService.digest(AlgorithmConstant.HASH_SM3, oldPin.getBytes()), 2);

                            // 验证pin码
                             resultCode = pinService.checkPin(oldPin, containerId).getResultCode();
                            if (resultCode != 0) {
                                resultView.setText("您输入的PIN码不正确，请重新输入");
                                resultView.setTextColor(Color.RED);
                                // Only the field's text is cleared. Stale entries in oldPinDigits
                                // are overwritten position by position as the old PIN is typed
                                // again.
                                errorCount++;
                                editable.delete(0, editable.length());
                            }

                            // errorCount is inherited, starts at 0 and is not reset in run().
                            // Failures 1 to 3 keep the dialog open; the fourth wrong old PIN
                            // closes it with resultCode still nonzero.
                            if (errorCount > 3) {
                                Toast.makeText(context, "原始密码错误次数超过3次", Toast.LENGTH_SHORT).show();
                                latch.countDown();
                                dialog.cancel();
                            }

                            // Stops before the new PIN is read, so a new PIN is accepted only
                            // after a passing check.
                            if (resultCode != 0) {
                                return;
                            }

                            // 收入新PIN码
                            newPinText = "";
                            for (i = 0; i < 8; i++) {
                                newPinText += newPinDigits[i];
                            }

                            // 重新输入新PIN码
                            confirmPinText = "";
                            for (i = 0; i < 8; i++) {
                                confirmPinText += confirmPinDigits[i];
                            }

                            // 比较新PIN码是否一致
                            if (!newPinText.equals(confirmPinText)) {
                                resultView.setText("两次输入的pin不同");
                                resultView.setTextColor(Color.RED);
                            }
                            else {
                                // resultCode is still 0 from the successful checkPin, so the
                                // waiting side sees success together with a non-empty
                                // confirmedPin.
                                confirmedPin = Base64.encodeToString(pinService.digest(AlgorithmConstant.HASH_SM3, newPinText.getBytes()), 2);
                                latch.countDown();
                                dialog.cancel();
                            }

                        } else {
                            resultView.setText("请输入8位PIN码");
                            resultView.setTextColor(Color.RED);
                        }

                    } else {
                        // A digit key inserts an asterisk at the cursor and shifts digits right to
                        // open that slot. Example: digits [1,2] with the cursor at 1 and key 9
                        // give d[2]=d[1]=2, then d[1]=9, giving [1,9,2].
                        if (focusview.getId() == newPinInput.getId()) {
                            if (newPinInput.length() < 8) {
                                start=newPinInput.getSelectionStart();
                                newPinEditable.insert(start, "*");
                                for(i=newPinEditable.length()-2;i>=start;i--){
                                    newPinDigits[i+1]=newPinDigits[i];
                                }
                                newPinDigits[start]=buttonText;
                            } else {
                                resultView.setText("输入长度不能超过8位");
                                resultView.setTextColor(Color.RED);
                            }
                        } else if (focusview.getId() == confirmPinInput.getId()) {
                            if (confirmPinInput.length() < 8) {
                                start=confirmPinInput.getSelectionStart();
                                confirmPinEditable.insert(start, "*");
                                for(i=confirmPinEditable.length()-2;i>=start;i--){
                                    confirmPinDigits[i+1]=confirmPinDigits[i];
                                }
                                confirmPinDigits[start]=buttonText;
                            } else {
                                resultView.setText("输入长度不能超过8位");
                                resultView.setTextColor(Color.RED);
                            }
                        } else if (focusview.getId() == oldPinInput.getId()) {
                            if (oldPinInput.length() < 8) {
                                start=oldPinInput.getSelectionStart();
                                editable.insert(start, "*");
                                for(i=editable.length()-2;i>=start;i--){
                                    oldPinDigits[i+1]=oldPinDigits[i];
                                }
                                oldPinDigits[start]=buttonText;
                            } else {
                                resultView.setText("输入长度不能超过8位");
                                resultView.setTextColor(Color.RED);
                            }
                        }
                    }

                }
            });
        }

        // Blocks this thread until the dismiss listener quits the looper; only then does run()
        // return.
        Looper.loop();
    }


}
