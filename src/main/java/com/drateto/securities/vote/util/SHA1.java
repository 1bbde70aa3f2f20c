package com.drateto.securities.vote.util;

public class SHA1 {
}
