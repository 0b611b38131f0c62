package com.raldenor.feature.advertisercabinet

/**
 * Creative asset type: image or video.
 */
enum class CreativeType { IMAGE, VIDEO }
