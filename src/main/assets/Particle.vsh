uniform mat4 uMVPMatrix;
uniform vec4 uCameraPos;
attribute vec4 aPosition;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    // Nearer points are drawn larger.
    gl_PointSize = 16.0 / max(distance(aPosition.xyz, uCameraPos.xyz), 0.1);
}
