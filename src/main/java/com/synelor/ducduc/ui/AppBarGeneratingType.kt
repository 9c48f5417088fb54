package com.synelor.ducduc.ui

/** 底部栏上方“生成中”提示的类型；None 表示不显示 */
enum class AppBarGeneratingType {
    None,
}
