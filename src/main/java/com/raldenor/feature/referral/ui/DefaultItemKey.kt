/*
 * Function object that ignores its item and always returns null as the key.
 */
package com.raldenor.feature.referral.ui

private object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
