/*
 * Shows two dropdown entries whose clicks both call handleInpaintMode with the same view model,
 * camera and gallery launchers, inpaint menu-expanded state and visibleTimestamp. Only the final
 * argument differs: 0 for the first entry and 1 for the second. Compose invokes this object as the
 * menu's ColumnScope content on each composition. Each click callback is remembered in its own
 * replace group, so DropdownMenuItem receives the same callback instance until the view model or a
 * launcher changes.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState

import com.synelor.ducduc.ui.SharedViewModel

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper

internal class InpaintDropdownItems(
    private val sharedViewModel: SharedViewModel,
    private val cameraLauncher: CameraLauncherWrapper,
    private val galleryLauncher: GalleryLauncherWrapper,
    private val inpaintDropMenuExpanded: MutableState<Boolean>,
    private val visibleTimestamp: MutableState<Long>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(dropdownMenu: ColumnScope, composer: Composer, i: Int) {
        ComposerKt.sourceInformation(
            composer,
            "C482@19471L76,482@19390L158,485@19663L76,485@19573L167:ModeSelectScreen.kt#si7b04"
        )
        // When the masked changed-flags equal 16 and the composer allows skipping, the earlier
        // output is kept and nothing below runs. The check comes before traceEventStart, so this
        // early return needs no traceEventEnd.
        if ((i and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                -921245444,
                i,
                -1,
                "com.synelor.ducduc.ui.screens.draw.ModeSelectScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ModeSelectScreen.kt:482)",
            )
        }
        val comp1: Function2<Composer, Int, Unit> = `ComposableSingletons$ModeSelectScreenKt`.`getLambda_3$app_hajimiaiRelease`()
        composer.startReplaceGroup(886370164)
        // The change test below joins its checks with `or` rather than `||`, so all three
        // changedInstance calls run on every pass and each recorded instance stays in step with
        // its slot.
        ComposerKt.sourceInformation(composer, "CC(remember):ModeSelectScreen.kt#9igjgp")
        // The change checks must run before the remembered slot is read
        val changed = composer.changedInstance(sharedViewModel) or composer.changedInstance(cameraLauncher) or composer.changedInstance(galleryLauncher)
        // On first composition the slot holds Composer.Empty, so a callback is built and stored.
        // On a later pass with the same view model and launchers, changed is false and the stored
        // callback is reused.
        var it: Any? = composer.rememberedValue()
        if (changed || it === Composer.Empty) {
            val functionImpl: Function0<Unit> = object : Function0<Unit> {

                override fun invoke() {
                    // Runs on click, not during composition; the trailing 0 is the only argument
                    // that differs from the second entry's callback.
                    handleInpaintMode(
                        sharedViewModel,
                        cameraLauncher,
                        galleryLauncher,
                        inpaintDropMenuExpanded,
                        visibleTimestamp,
                        0
                    )
                }
            }
            composer.updateRememberedValue(functionImpl)
            it = functionImpl
        }
        // The cast holds because the slot contains either the callback just built or one stored
        // under this same group key by an earlier pass.
        @Suppress("UNCHECKED_CAST")
        val value: Function0<Unit> = it as Function0<Unit>
        composer.endReplaceGroup()
        // In Material3's DropdownMenuItem the first two arguments are the text content and
        // onClick, so a tap on this row runs the remembered callback.
        AndroidMenu_androidKt.DropdownMenuItem(
            comp1,
            value,
            null,
            null,
            null,
            false,
            null,
            null,
            null,
            composer,
            6,
            508
        )
        val comp2: Function2<Composer, Int, Unit> = `ComposableSingletons$ModeSelectScreenKt`.`getLambda_4$app_hajimiaiRelease`()
        // The second entry repeats the remember steps under another group key, so its callback
        // occupies a separate slot from the first.
        composer.startReplaceGroup(886376308)
        ComposerKt.sourceInformation(composer, "CC(remember):ModeSelectScreen.kt#9igjgp")
        val changed2 = composer.changedInstance(sharedViewModel) or composer.changedInstance(cameraLauncher) or composer.changedInstance(galleryLauncher)
        var it2: Any? = composer.rememberedValue()
        if (changed2 || it2 === Composer.Empty) {
            val functionImpl2: Function0<Unit> = object : Function0<Unit> {

                override fun invoke() {
                    handleInpaintMode(
                        sharedViewModel,
                        cameraLauncher,
                        galleryLauncher,
                        inpaintDropMenuExpanded,
                        visibleTimestamp,
                        1
                    )
                }
            }
            composer.updateRememberedValue(functionImpl2)
            it2 = functionImpl2
        }
        @Suppress("UNCHECKED_CAST")
        val value2: Function0<Unit> = it2 as Function0<Unit>
        composer.endReplaceGroup()
        AndroidMenu_androidKt.DropdownMenuItem(
            comp2,
            value2,
            null,
            null,
            null,
            false,
            null,
            null,
            null,
            composer,
            6,
            508
        )
        // Closes the trace section opened at the top while tracing is active.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    }
}
