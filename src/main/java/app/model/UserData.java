package app.model;

import java.io.Serializable;

public class UserData implements Serializable {
}
