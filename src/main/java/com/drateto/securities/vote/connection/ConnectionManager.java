package com.drateto.securities.vote.connection;

public class ConnectionManager {
}
