/*
 * Base for the PIN dialog runnables. It holds the shared state: context, latch, service, dialog
 * views, the error counter and the public result fields. It also provides the dismiss hook that
 * stops the looper of the thread running the dialog. Subclasses build the dialog inside run()
 * between Looper.prepare and Looper.loop, and count the latch down when the user finishes or backs
 * out.
 */
package com.renlelio.SecureCredential.pin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.renlelio.SecureCredential.service.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;

import java.util.concurrent.CountDownLatch;

public abstract class PinDialogTask implements Runnable {

    protected Context context;
    public String        pinValue     = "";
    public String        containerId  = "";
    /**
     * Starts at -1, the same value as SDKErrorCode.ERROR, so a task closed without a passing check
     * never reports success.
     */
    public int           resultCode   = -1;
    /**
     * Counts failed checks. The subclasses close the dialog once it exceeds 3.
     */
    protected int              errorCount   = 0;
    protected AlertDialog      dialog;
    protected CredentialService pinService;
    protected CountDownLatch   latch;
    protected TextView         resultView;
    protected Button           keyButton;
    protected KeyBoardViewGroup keyboard;

    public PinDialogTask(CountDownLatch latch, Context ctx,
                             CredentialService pinService, String appId,
                             String containerId) {
        this.latch = latch;
        this.containerId = containerId;
        context = ctx;
        this.pinService = pinService;
        // Constructing a task already initializes the component with appId, before run() is called.
        this.pinService.initSoComponent(appId);
    }

    @Override
    public abstract void run();

    /**
     * However the dialog ends, the looper of the thread that shows it ends with it, so run() returns.
     */
    protected void quitLooperOnDismiss() {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismiss callbacks run on the thread that owns the dialog, so myLooper is the
                // task thread's looper, and quitting it unblocks Looper.loop in run().
                Looper.myLooper().quit();
            }
        });
    }

}
