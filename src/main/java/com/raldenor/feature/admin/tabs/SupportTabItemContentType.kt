/*
 * Content-type function for filter options that returns null for every option.
 */
package com.raldenor.feature.admin.tabs

/** @suppress */
public object SupportTabItemContentType : Function1<SupportFilterOption, Any?> {
    override fun invoke(option: SupportFilterOption): Nothing? = null
}
