/*
 * Shows two dropdown entries whose clicks dispatch on selectedMode at the time of the click.
 * Doodle goes to handleDoodleMode, InPaint to handleInpaintMode and LineArt to handleLineArtMode.
 * Each handler gets that mode's own menu-expanded state plus the shared view model, launchers and
 * visibleTimestamp. The first entry passes 0 as the last argument and the second passes 1. Compose
 * invokes this object as a menu's ColumnScope content, remembering each click callback in its own
 * replace group keyed on the view model and both launchers.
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

/**
 * Only selectedMode picks the handler; each of the three expanded flags is handed only to the
 * handler for its own mode.
 */
internal class ModeDropdownItems(
    private val sharedViewModel: SharedViewModel,
    private val cameraLauncher: CameraLauncherWrapper,
    private val galleryLauncher: GalleryLauncherWrapper,
    private val selectedMode: MutableState<PublishKind>,
    private val doodleDropMenuExpanded: MutableState<Boolean>,
    private val visibleTimestamp: MutableState<Long>,
    private val inpaintDropMenuExpanded: MutableState<Boolean>,
    private val lineartDropMenuExpanded: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(dropdownMenu: ColumnScope, composer: Composer, i: Int) {
        ComposerKt.sourceInformation(
            composer,
            "C357@13974L349,357@13893L431,365@14435L349,365@14345L440:ModeSelectScreen.kt#si7b04"
        )
        // When the masked changed-flags equal 16 and the composer can skip, the previous content
        // stays and the body is not run. This happens before tracing starts, so no traceEventEnd
        // is needed.
        if ((i and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
                857766970,
                i,
                -1,
                "com.synelor.ducduc.ui.screens.draw.ModeSelectScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ModeSelectScreen.kt:357)",
            )
        }
        val comp1: Function2<Composer, Int, Unit> = `ComposableSingletons$ModeSelectScreenKt`.`getLambda_1$app_hajimiaiRelease`()
        composer.startReplaceGroup(1889592550)
        // The change test below chains the checks with `or` instead of `||`, so every
        // changedInstance call executes and keeps its recorded instance aligned with its slot.
        ComposerKt.sourceInformation(composer, "CC(remember):ModeSelectScreen.kt#9igjgp")
        // The change checks must run before the remembered slot is read
        val changed = composer.changedInstance(sharedViewModel) or composer.changedInstance(cameraLauncher) or composer.changedInstance(galleryLauncher)
        // Composer.Empty on the first pass forces a new callback. Later passes reuse the stored
        // one unless the view model or a launcher changed. selectedMode is not part of this key,
        // yet that is harmless because the mode is read inside the callback.
        var it: Any? = composer.rememberedValue()
        if (changed || it === Composer.Empty) {
            val functionImpl: Function0<Unit> = object : Function0<Unit> {

                override fun invoke() {
                    // The mode is read when the callback runs, not when it was built. For example,
                    // with selectedMode set to LineArt, a tap on this entry calls
                    // handleLineArtMode with lineartDropMenuExpanded and 0, while any PublishKind
                    // other than the three listed makes the tap do nothing.
                    when (selectedMode.value) {
                        PublishKind.Doodle -> handleDoodleMode(
                            sharedViewModel,
                            cameraLauncher,
                            galleryLauncher,
                            doodleDropMenuExpanded,
                            visibleTimestamp,
                            0
                        )
                        PublishKind.InPaint -> handleInpaintMode(
                            sharedViewModel,
                            cameraLauncher,
                            galleryLauncher,
                            inpaintDropMenuExpanded,
                            visibleTimestamp,
                            0
                        )
                        PublishKind.LineArt -> handleLineArtMode(
                            sharedViewModel,
                            cameraLauncher,
                            galleryLauncher,
                            lineartDropMenuExpanded,
                            visibleTimestamp,
                            0
                        )
                        else -> {}
                    }
                }
            }
            composer.updateRememberedValue(functionImpl)
            it = functionImpl
        }
        // The slot holds either the callback built just above or one stored at this group key
        // earlier, so the cast holds.
        @Suppress("UNCHECKED_CAST")
        val value: Function0<Unit> = it as Function0<Unit>
        composer.endReplaceGroup()
        // Material3's DropdownMenuItem takes the text content first and onClick second, so tapping
        // this row runs the remembered dispatch.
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
        // The second entry uses a different group key, so its callback sits in a separate
        // remembered slot and is rebuilt independently.
        val comp2: Function2<Composer, Int, Unit> = `ComposableSingletons$ModeSelectScreenKt`.`getLambda_2$app_hajimiaiRelease`()
        composer.startReplaceGroup(1889607302)
        ComposerKt.sourceInformation(composer, "CC(remember):ModeSelectScreen.kt#9igjgp")
        val changed2 = composer.changedInstance(sharedViewModel) or composer.changedInstance(cameraLauncher) or composer.changedInstance(galleryLauncher)
        var it2: Any? = composer.rememberedValue()
        if (changed2 || it2 === Composer.Empty) {
            val functionImpl2: Function0<Unit> = object : Function0<Unit> {

                override fun invoke() {
                    // Same dispatch as the first entry but passing 1. For example, with Doodle
                    // selected this tap calls handleDoodleMode with doodleDropMenuExpanded and 1.
                    when (selectedMode.value) {
                        PublishKind.Doodle -> handleDoodleMode(
                            sharedViewModel,
                            cameraLauncher,
                            galleryLauncher,
                            doodleDropMenuExpanded,
                            visibleTimestamp,
                            1
                        )
                        PublishKind.InPaint -> handleInpaintMode(
                            sharedViewModel,
                            cameraLauncher,
                            galleryLauncher,
                            inpaintDropMenuExpanded,
                            visibleTimestamp,
                            1
                        )
                        PublishKind.LineArt -> handleLineArtMode(
                            sharedViewModel,
                            cameraLauncher,
                            galleryLauncher,
                            lineartDropMenuExpanded,
                            visibleTimestamp,
                            1
                        )
                        else -> {}
                    }
                }
            }
            // Stored so later compositions hand DropdownMenuItem the same instance.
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
