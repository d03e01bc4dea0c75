package com.mellebex.xiaomi.service

private const val ACTION_CREATE = "com.mellebex.xiaomi.service.action.create"

private const val PRODUCT_INFO = "productInfo"
private const val PHOTO_OBJECT_LIST = "photoObjectList"
private const val TAG = "CreateWorkService"

/**
 * This matches the channel id used by GetGalleyPhotoService, so both services post to the same
 * notification channel.
 */
internal val CHANNEL_ID = "2503"
internal val CHANNEL_NAME = "ForegroundServiceChannel"
