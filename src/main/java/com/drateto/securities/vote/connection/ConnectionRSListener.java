package com.drateto.securities.vote.connection;

public interface ConnectionRSListener {
}
