package com.dordetor.ui.tv
