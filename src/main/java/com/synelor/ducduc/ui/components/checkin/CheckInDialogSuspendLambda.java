/*
 * Runs, as a coroutine body, the daily check-in step. It reports the check-in with the dialog
 * content's index, the seconds elapsed since a stored timestamp and the current user, and records
 * the dialog as shown for that user. It then awaits the shared view model's checkin call. Once
 * that call completes, it queues the congratulation dialog after the check-in dialog and pops the
 * next dialog. create copies the captured values into a fresh instance and invoke runs it from
 * label 0, so each launch keeps its own resume point.
 */
package com.synelor.ducduc.ui.components.checkin;

import androidx.compose.runtime.MutableLongState;
import com.synelor.ducduc.DucDucGlobalDialog;
import com.synelor.ducduc.network.model.UserModel;
import com.synelor.ducduc.network.response.GetCheckInV2Response;
import com.synelor.ducduc.repository.StateRepository;
import com.synelor.ducduc.track.ReporterUtilsKt;
import com.synelor.ducduc.ui.DialogViewModel;
import com.synelor.ducduc.ui.SharedViewModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

final class CheckInDialogSuspendLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    final DialogViewModel $dialogViewModel;

    final GetCheckInV2Response $dailyCheckDialogContent;
    /**
     * Holds the millisecond timestamp, read through CheckInDialog$lambda$4, that the elapsed time
     * is measured from.
     */
    final MutableLongState $showTimeStampDelegate$delegate;

    final SharedViewModel $sharedViewModel;

    /**
     * Resume point: 0 before the first run, 1 once checkin has been called, and any other value
     * throws.
     */
    int label;

    CheckInDialogSuspendLambda(GetCheckInV2Response getCheckInV2Response, SharedViewModel sharedViewModel, DialogViewModel dialogViewModel, MutableLongState mutableLongState, Continuation<? super CheckInDialogSuspendLambda> continuation) {
        // Arity 2 matches Function2's scope and continuation parameters.
        super(2, (Continuation) continuation);
        this.$dailyCheckDialogContent = getCheckInV2Response;
        this.$sharedViewModel = sharedViewModel;
        this.$dialogViewModel = dialogViewModel;
        this.$showTimeStampDelegate$delegate = mutableLongState;
    }

    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // The new instance gets the same captured values and the given continuation, and its label
        // starts at 0.
        return (Continuation) new CheckInDialogSuspendLambda(this.$dailyCheckDialogContent, this.$sharedViewModel, this.$dialogViewModel, this.$showTimeStampDelegate$delegate, (Continuation) continuation);
    }

    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        // Unit is the initial result, so the new instance enters the label 0 branch.
        return ((CheckInDialogSuspendLambda) (Object) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // State machine: label 0 reports and starts the check-in, label 1 resumes after it finished.
    public final Object invokeSuspend(Object result) {
        // checkin returns this sentinel when it suspends; returning it in turn hands control back
        // until resumption.
        Object coroutine_suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        int currentLabel = this.label;
        // Stays null when there is no current user, and null is then passed to both
        // setCheckInDialogShown and checkin.
        String userId = null;

        if (currentLabel != 0) {
            if (currentLabel != 1) {
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            // A failed checkin is rethrown here, so the dialog queue is left unchanged.
            ResultKt.throwOnFailure(result);
        } else {
            ResultKt.throwOnFailure(result);
            // The index is null when the content is null. Example: a timestamp 4500 ms old gives
            // 4500 / 1000.0f = 4.5 seconds.
            ReporterUtilsKt.ReportDailyCheckIn(this.$dailyCheckDialogContent != null ? this.$dailyCheckDialogContent.getIndex() : null, (System.currentTimeMillis() - CheckInDialogKt.CheckInDialog$lambda$4(this.$showTimeStampDelegate$delegate)) / 1000.0f, this.$sharedViewModel.getMe());
            UserModel me = this.$sharedViewModel.getMe();
            if (me != null) {
                userId = me.getUserId();
            }
            StateRepository instance = StateRepository.Companion.getInstance();
            // With no instance, the shown time is not recorded, but checkin still runs.
            if (instance != null) {
                instance.setCheckInDialogShown(System.currentTimeMillis(), userId);
            }
            SharedViewModel sharedViewModel = this.$sharedViewModel;
            // The label is set before the call, so a resume skips to the dialog steps instead of
            // repeating the report.
            this.label = 1;
            // If checkin returns without suspending, execution falls straight through to the
            // dialog steps below.
            if (sharedViewModel.checkin(userId, this) == coroutine_suspended) {
                return coroutine_suspended;
            }
        }
        // Reached on both paths: directly after a non-suspending checkin, or on resumption at
        // label 1.
        this.$dialogViewModel.pushAfter(DucDucGlobalDialog.CHECK_IN_CONGRATULATION_DIALOG, DucDucGlobalDialog.CHECK_IN_DIALOG);
        this.$dialogViewModel.popNext();
        return Unit.INSTANCE;
    }
}
