package com.drateto.securities.vote.util;

public class DownloadPDF {
}
