# Checks that a CIM session (WinRM) to the host -HostName (this machine when none is given) opens
# with the account -UserName, whose password is read from APM_PS_PASSWORD, and answers a query.
# Prints "Success"; a failure is printed between <--ErrorStarts--> and <--ErrorEnds-->.
param(
    [string]$HostName,
    [string]$UserName
)
try {
    $session = @{ ErrorAction = 'Stop' }
    if ($HostName) { $session.ComputerName = $HostName }
    if ($UserName) {
        $secure = ConvertTo-SecureString $env:APM_PS_PASSWORD -AsPlainText -Force
        $session.Credential = New-Object System.Management.Automation.PSCredential($UserName, $secure)
    }
    $cim = New-CimSession @session
    try {
        Get-CimInstance -CimSession $cim -ClassName Win32_OperatingSystem -ErrorAction Stop | Out-Null
    } finally {
        Remove-CimSession $cim
    }
    Write-Output 'Success'
} catch {
    Write-Output "<--ErrorStarts-->$($_.Exception.Message)<--ErrorEnds-->"
}
