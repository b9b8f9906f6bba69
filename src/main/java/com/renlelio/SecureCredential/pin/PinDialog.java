/*
 * Runs a PIN-setting dialog on its own thread: run prepares a Looper, shows an AlertDialog with
 * two masked fields and an on-screen keypad, then loops on that thread. Each key tap edits
 * whichever field has focus. The field shows "*" while the real key label is stored at the same
 * position in a parallel array. Finishing needs both fields to hold 8 characters that match; then
 * resultCode 0 and pinValue are set and the latch is counted down. Back sets resultCode -1
 * instead.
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

import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

/**
 * Pin码设置（两次输入）对话框
 */
public class PinDialog extends PinDialogTask {

  /**
   * These fields only ever display "*", so the entered labels are read from the digit arrays,
   * never from the field text.
   */
  private EditText pinInputOne;
  private EditText pinInputTwo;

  /**
   * Index i holds the label behind the i-th "*" of the matching field; the two extra slots keep
   * the shift loops' count+1 reads and writes inside the array when a field holds 8 characters.
   */
  private String[] firstPinDigits;
  private String[] secondPinDigits;
  /**
   * Built at completion by joining array entries 0 to 7.
   */
  private String firstPin;
  private String secondPin;

  public PinDialog(CountDownLatch latch,Context context,
                   CredentialService service,String appId,String containerId) {
    super(latch, context,service, appId,containerId);
  }

  public void run() {
    // 数组初始化      Initialize the arrays
    firstPinDigits = new String[10];
    secondPinDigits = new String[10];
    firstPin = "";
    secondPin = "";
    pinValue = "";
    // Looper.prepare throws if this thread already has a Looper, so run must execute on a thread
    // without one.
    Looper.prepare();
    dialog = new AlertDialog.Builder(context).create();
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    int setPinLayId = ResourceUtil.getLayoutId(context, "setpin");
    View pinView = inflater.inflate(setPinLayId, null);

    // The window type is set before show so it takes effect when the window is added.
    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dialog.setView(pinView);
    pinView.setFocusable(true);
    pinView.setFocusableInTouchMode(true);
    dialog.setCanceledOnTouchOutside(false);
    quitLooperOnDismiss();
    // 监听返回键事件 取消对话框
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode,
          KeyEvent event) {
        // Only the first Back event counts, so a held key does not count the latch down
        // repeatedly; returning false still allows default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
          resultCode = -1;
          latch.countDown();
          PinDialog.this.dialog.cancel();
        }
        return false;
      }
    });

    dialog.show();
    // 获取EditText对象
    int pinId1 = ResourceUtil.getId(context, "pininputdata_one");
    pinInputOne = (EditText) pinView.findViewById(pinId1);
    int pinId2 = ResourceUtil.getId(context, "pininputdata_two");
    pinInputTwo = (EditText) pinView.findViewById(pinId2);

    // TYPE_NULL keeps the system keyboard away, so characters arrive only through the keypad
    // buttons below.
    pinInputOne.setInputType(InputType.TYPE_NULL);
    // 字体放大15px          Font magnification
    pinInputOne.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        pinInputOne.getTextSize() + 15);
    pinInputTwo.setInputType(InputType.TYPE_NULL);
    pinInputTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        pinInputTwo.getTextSize() + 15);

    int showResultId = ResourceUtil.getId(context, "result");
    resultView = (TextView) pinView.findViewById(showResultId);

    int keyboardId = ResourceUtil.getId(context, "myGroupView");
    keyboard = (KeyBoardViewGroup) pinView.findViewById(keyboardId);
    int keyCount = keyboard.getChildCount();
    // 对虚拟键盘中的按钮添加事件监听            Add event listener to the button
    for (int n = 0; n < keyCount; n++) {
      // keyButton is reassigned on each pass, but the listener's label initializer runs when the
      // listener is created, so each listener keeps its own button's text.
      keyButton = (Button) keyboard.getChildAt(n);
      keyButton.setOnClickListener(new View.OnClickListener() {
        String label = keyButton.getText().toString();

        @Override
        public void onClick(View v) {
          Editable eOne = pinInputOne.getText();
          Editable eTwo = pinInputTwo.getText();
          View currentFocus = dialog.getCurrentFocus();

          // Backspace removes the character before the cursor in the focused field and in its
          // array.
          if (label.equals("退格")) {
            if (currentFocus.getId() == pinInputOne.getId()) {
              // 获取当前光标位置               Get the cursor position
              int index = pinInputOne.getSelectionStart();
              if (eOne != null && eOne.length() > 0 && index > 0) {
                eOne.delete(index - 1, index);
                // 更新存储PIN字符的数组              Update array storing the pin characters
                for (int count = index - 1; count <= eOne.length(); count++) {
                  firstPinDigits[count] = firstPinDigits[count + 1];
                }
              }
            } else if (currentFocus.getId() == pinInputTwo.getId()) {
              int index = pinInputTwo.getSelectionStart();
              if (eTwo != null && eTwo.length() > 0 && index > 0) {
                eTwo.delete(index - 1, index);
                // 更新存储PIN字符的数组              Update array storing the pin characters
                for (int count = index - 1; count <= eTwo.length(); count++) {
                  secondPinDigits[count] = secondPinDigits[count + 1];
                }
              }
            }
          } else if (label.equals("完成")) {
            // Both fields must hold exactly 8 characters, otherwise a length hint is shown.
            if (eOne.length() == 8
                && eTwo.length() == 8) {
              firstPin = "";
              for (int count = 0; count < 8; count++) {
                firstPin += firstPinDigits[count];
              }
              secondPin = "";
              for (int count = 0; count < 8; count++) {
                secondPin += secondPinDigits[count];
              }
              // On mismatch the dialog stays open so the user can correct either field.
              if (!firstPin.equals(secondPin)) {

                resultView.setText("两次输入的pin不同");
                resultView.setTextColor(Color.RED);
              } else {
                // The results are assigned before the latch is counted down.
                resultCode = 0;
                pinValue = firstPin;
                latch.countDown();
                dialog.cancel();
              }
            } else {
              resultView.setText("请输入8位PIN码");
              resultView.setTextColor(Color.RED);
            }
          } else {
            // 按当前焦点所在输入框插入字符        Insert into the focused field
            if (currentFocus.getId() == pinInputOne.getId()) {
              // Opens a slot at the cursor. Example: labels 1,2 with the cursor at 1 and key 5
              // pressed; after the insert, length is 3, so [1] is copied to [2] and then [1]
              // becomes 5, giving 1,5,2.
              if (pinInputOne.length() < 8) {
                int index = pinInputOne.getSelectionStart();
                eOne.insert(index, "*");
                for (int count = eOne.length() - 2; count >= index; count--) {
                  firstPinDigits[count + 1] = firstPinDigits[count];
                }
                firstPinDigits[index] = label;
              } else {
                // 显示提示       Show hint
                resultView.setText("输入长度不能超过8位");
                resultView.setTextColor(Color.RED);
              }
            } else if (currentFocus.getId() == pinInputTwo.getId()) {
              if (pinInputTwo.length() < 8) {
                int index = pinInputTwo.getSelectionStart();
                eTwo.insert(index, "*");
                for (int count = eTwo.length() - 2; count >= index; count--) {
                  secondPinDigits[count + 1] = secondPinDigits[count];
                }
                secondPinDigits[index] = label;
              } else {
                // 显示提示       Show hint
                resultView.setText("输入长度不能超过8位");
                resultView.setTextColor(Color.RED);
              }
            }
          }
        }
      });
    }
    // Blocks here while the dialog's events are handled on this thread.
    Looper.loop();
  }
}
