package com.synelor.ducduc

// ===== TAG CHO VIEWMODEL  =====
object ViewModelTags {
    // Tên duy nhất để đánh dấu ViewModel nào đang được dùng chung (shared)
    const val SHARED_VM = "shared_vm"
}
