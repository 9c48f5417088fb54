/*
 * Five plain constants, with no attached values, naming image element option actions.
 */
package com.synelor.ducduc.ui.components.atoms

enum class ImageElementOptionActon {
    AddToMaterial, Download, Share, DoTheSame, SecondCreation;
}
