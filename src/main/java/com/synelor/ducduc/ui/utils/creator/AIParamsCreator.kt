/*
 * Turns user selections into request data for an AI generation flow: a route string with query
 * parameters, plus FusionReference collections keyed by the component names in a template's form
 * schema. One path pairs loose string inputs with matching template input slots, and another wraps
 * plain image URLs for the case with no template. A third reads the view model's current form
 * values and swaps local Uri values for resolved paths. The object holds no state between calls.
 */
package com.synelor.ducduc.ui.utils.creator

import android.net.Uri
import android.util.Log

import com.synelor.ducduc.network.request.FusionReference
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.screens.magicpublish.MagicPublishViewModel

object AIParamsCreator {

    /**
     * Parameters are always appended in this fixed order, not in argument order, and only imageUrl
     * goes through Uri.encode. For example, imageUrl "a b" with mode "x" gives
     * "AIMagic?imageUrl=a%20b&mode=x", and with no arguments the result is just "AIMagic".
     */
    fun generateAIMagicDeeplink(
        entryPointPostId: String? = null,
        relatedAssetId: String? = null,
        relatedPostId: String? = null,
        relatedElementId: String? = null,
        carriagePostId: String? = null,
        parentId: String? = null,
        imageUrl: String? = null,
        mode: String? = null,
        templateId: String? = null,
    ): String {
        val paramsList = mutableListOf<String>()

        imageUrl?.let { paramsList.add("imageUrl=${Uri.encode(it)}") }
        entryPointPostId?.let { paramsList.add("entryPointPostId=$it") }
        relatedAssetId?.let { paramsList.add("relatedAssetId=$it") }
        relatedPostId?.let { paramsList.add("relatedPostId=$it") }
        relatedElementId?.let { paramsList.add("relatedElementId=$it") }
        carriagePostId?.let { paramsList.add("carriagePostId=$it") }
        parentId?.let { paramsList.add("parentId=$it") }
        mode?.let { paramsList.add("mode=$it") }
        templateId?.let { paramsList.add("templateId=$it") }

        return if (paramsList.isNotEmpty()) {
            "AIMagic?${paramsList.joinToString("&")}"
        } else {
            "AIMagic"
        }
    }

    /**
     * Assignment is greedy: each String input claims the first input component, in schema order,
     * that has a name and lists an alternative of the same type. Inputs whose value is not a
     * String are skipped, and inputs that find no free slot are dropped. With image components A
     * and B and three image inputs, A gets the first input, B the second, and the third is lost. A
     * null template yields an empty map.
     */
    fun createFusionMapFormInputItems(
        template: Template?,
        inputs: List<FusionReference>,
    ): Map<String, FusionReference> {
        Log.d("createFusionMapFormInputItems", "template: ${template}")
        Log.d("createFusionMapFormInputItems", "inputs: ${inputs}")
        val fusionReferenceMap = mutableMapOf<String, FusionReference>()
        // Tracking claimed names keeps a second input of the same type from overwriting a slot
        // already filled.
        val usedComponentNameSet = mutableSetOf<String>()

        val components = template?.formSchema?.components ?: emptyList()

        inputs.forEach { reference ->
            if (reference.inputValue is String) {
                val targetInputType = reference.inputType

                // First unused, named input component that accepts this input type
                val targetComponent = components.find { component ->
                    component.type == "input" &&
                            !usedComponentNameSet.contains(component.name) &&
                            !component.name.isNullOrBlank() &&
                            component.input?.alternatives?.any { alternative ->
                                alternative.type == targetInputType
                            } == true
                }

                if (targetComponent != null) {
                    fusionReferenceMap[targetComponent.name] = FusionReference(
                        inputType = reference.inputType,
                        inputValue = reference.inputValue
                    )
                    usedComponentNameSet.add(targetComponent.name)
                }
            }
        }

        Log.d("createFusionMapFormInputItems", "referenceMap: ${fusionReferenceMap}")
        return fusionReferenceMap
    }

    /**
     * Each URL becomes an image-typed reference, keeping the list order; an empty list gives an
     * empty result.
     */
    fun createFusionReferenceList(
        viewModel: MagicPublishViewModel,
        noTemplateInputList: List<String>
    ): List<FusionReference> {
        val referenceList = mutableListOf<FusionReference>()

        noTemplateInputList.forEach { imageUrl ->
            referenceList.add(
                FusionReference(
                    inputType = "image",
                    inputValue = imageUrl
                )
            )
        }

        return referenceList
    }

    /**
     * Throws NullPointerException when the view model has no current template, so one must be
     * selected first. Only "input" components that have a current value produce entries. String
     * values pass through unchanged, Uri values are replaced by the path stored under the same
     * component name in pathMap, and any other value type is left out.
     */
    fun createFusionReferenceMap(
        viewModel: MagicPublishViewModel,
        pathMap: Map<String, String>
    ): Map<String, FusionReference> {
        val curTemplate = viewModel.curTemplate!!
        val referenceMap = mutableMapOf<String, FusionReference>()

        curTemplate.formSchema?.components?.let { components ->
            if (components.isNotEmpty()) {
                components.forEach { component ->
                    when (component.type) {
                        "input" -> {
                            val inputItem = viewModel.getCurFormInputValue(component.name)
                            inputItem?.let {
                                val inputValue = it.inputValue
                                when (inputValue) {
                                    is String -> {
                                        val reference = FusionReference(
                                            inputType = inputItem.inputType,
                                            inputValue = inputValue
                                        )
                                        // If two components share a name, the later one overwrites
                                        // the earlier entry.
                                        referenceMap[component.name] = reference
                                    }

                                    is Uri -> {
                                        // Local media is referenced by its resolved path
                                        val path = pathMap[component.name] ?: ""
                                        val reference = FusionReference(
                                            inputType = inputItem.inputType,
                                            inputValue = path
                                        )
                                        referenceMap[component.name] = reference
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return referenceMap
    }
}
