package com.raldenor.app.worker
