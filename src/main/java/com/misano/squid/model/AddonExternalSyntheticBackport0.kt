package com.misano.squid.model
