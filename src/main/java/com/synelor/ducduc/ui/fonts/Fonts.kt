/*
 * Top-level FontFamily values for the app's text. Each one wraps exactly one font resource. The
 * weight and style written here are what that resource is registered under. The decorative
 * families give none, so they take the Font defaults of normal weight and normal style.
 */
package com.synelor.ducduc.ui.fonts

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.synelor.ducduc.R

// 思源黑体
val sourceHanRegular = FontFamily(Font(R.font.sourcehansanscn_regular, FontWeight.Normal))
val sourceHanMedium = FontFamily(Font(R.font.sourcehansanscn_medium, FontWeight.Medium))
val sourceHanBold = FontFamily(Font(R.font.sourcehansanscn_bold, FontWeight.Bold))
/**
 * The heavy cut is registered as FontWeight.Black (900), not ExtraBold.
 */
val sourceHanHeavy = FontFamily(Font(R.font.sourcehansanscn_heavy, FontWeight.Black))

// Rubik（数字、英文）
val RubikLight = FontFamily(Font(R.font.rubik_light, FontWeight.Light))
val rubikRegular = FontFamily(Font(R.font.rubik_regular, FontWeight.Normal))
val rubikMedium = FontFamily(Font(R.font.rubik_medium, FontWeight.Medium))
/**
 * SemiBold is weight 600. The italic family just below reuses this same file.
 */
val rubikSemiBold = FontFamily(Font(R.font.rubik_semibold, FontWeight.SemiBold))

/** Rubik 半粗斜体：没有单独的斜体文件，由半粗体倾斜得到 */
val rubikSemiItalic = FontFamily(Font(R.font.rubik_semibold, FontWeight.SemiBold, FontStyle.Italic))

// 装饰字体
val yuanMo = FontFamily(Font(R.font.jingnanyuanmo))

/**
 * Like the other decorative families below, it has a single regular entry with no weight variants.
 */
val duoGuan = FontFamily(Font(R.font.duoguan))

val dZJianghuZhaoPaiHei = FontFamily(Font(R.font.dzjianghuzhaopaihei))

val rammettoOne = FontFamily(Font(R.font.rammettoone))

val WDCH = FontFamily(Font(R.font.wcdh))

val ADLaM = FontFamily(Font(R.font.adlamdisplay))
