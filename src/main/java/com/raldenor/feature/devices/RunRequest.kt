package com.raldenor.feature.devices
