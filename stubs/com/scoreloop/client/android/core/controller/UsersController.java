// Stand-in for Scoreloop's UsersController: only the type exists here (the game declares a field of it and never uses it).
package com.scoreloop.client.android.core.controller;

public class UsersController {
}
