/*
 * Four practice input stages; their ordinals follow declaration order, starting at CHOOSE.
 */
package com.raldenor.feature.customercabinet

enum class PracticeInputStage {
    CHOOSE,
    DRAW,
    CONFIRM,
    RESULT,
}
